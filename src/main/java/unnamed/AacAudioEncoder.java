/*
 * Encodes chunks of 16-bit mono PCM to AAC with Android MediaCodec and emits each encoded frame
 * with a 7-byte ADTS header in front. The constructor picks one sink from a static flag. When
 * DisplayApplication.timeoutMillis equals 10002, frames go to an AudioPacketWriter; otherwise they
 * go to a MediaCaptureSender opened on the save path. start() must run before encodeFrame().
 * encodeFrame() feeds one chunk, advances presentationTimeUs by that chunk's duration, then drains
 * whatever output is ready. finishFile() closes the file sink when that sink is in use.
 */
package unnamed;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.rennovex.quickshare.phone.utils.DisplayApplication;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AacAudioEncoder {

    /**
     * Null until start() creates the encoder; while it is null, encodeFrame() returns false
     * without touching any sink.
     */
    public MediaCodec codec;

    // 当前输入帧的时间戳（微秒）
    public long presentationTimeUs = 0;

    public MediaCaptureSender fileWriter;

    public AudioPacketWriter pipeSink;

    /**
     * Created in start() and reused by every dequeueOutputBuffer call to receive the offset, size,
     * flags and timestamp of the current output buffer.
     */
    public MediaCodec.BufferInfo bufferInfo;

    /**
     * Counts frames handed to a sink; it is raised before the send, so a send that throws is still
     * counted.
     */
    public int frameCount = 0;

    /**
     * Sets the codec format, the duration added to presentationTimeUs for each chunk, and the
     * sampling index written into each ADTS header.
     */
    public int sampleRate;

    public int channelConfig;
    /**
     * Result of AudioRecord.getMinBufferSize for the constructor's rate, channel config and
     * format; channelConfig only feeds this call, while start() configures the codec for one
     * channel.
     */
    public int minBufferSize;
    public AacAudioEncoder(String mSavePath,int sampleRate, int channelConfig, int audioFormat) {
        // The flag must keep the same value for the encoder's whole life, because encodeFrame and
        // finishFile test it again to pick the sink created here.
        if(DisplayApplication.timeoutMillis == 10002){
            pipeSink = new AudioPacketWriter();
        }else {
            try {
                fileWriter = new MediaCaptureSender(mSavePath);
            }catch (IOException e){
                e.printStackTrace();
            }
        }

        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;

        minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

        String mBufferSize = "mBufferSize:"+minBufferSize;
    }

    /**
     * 为AAC原始数据块（单通道PCM编码的AAC帧）添加ADTS头部。
     * ADTS头部总长度为7字节。
     *
     * @param packet 要填充ADTS头部的字节数组。
     * @param packetLen 整个数据包的长度（AAC帧数据长度 + 7）。
     */
    public final void writeAdtsHeader(byte[] packet, int packetLen) throws IOException {
        // The index fills bits 5..2 of packet[2]; at 16000 Hz, packet[2] becomes (1<<6)+(8<<2) =
        // 96, where the leading 1 is the ADTS profile field for AAC LC.
        int samplingFrequencyIndex;
        // 根据采样率确定采样频率索引
        // 这是AAC采样频率索引表的一部分，适用于本项目
        if (this.sampleRate == 16000) { // 16kHz
            samplingFrequencyIndex = 8; // 16kHz 对应索引 8
        } else { // 默认其他情况或未知采样率，可以根据需要扩展
            samplingFrequencyIndex = 4; // 索引 4 对应 44.1kHz
        }

        packet[0] = (byte) 0xFF; // 1111 1111 syncword (12 bits)
        packet[1] = (byte) 0xF1; // 1111 0001 syncword (4 bits), ID (1 bit, 0 for MPEG-4), Layer (2 bits, always 0)
                                 // protection_absent (1 bit, 1 for no CRC)

        packet[2] = (byte) (((2 - 1) << 6) + (samplingFrequencyIndex << 2) + (0 >> 2)); 
        
        // The top two bits are the low bits of the channel configuration, set to 1 for mono; the
        // low two bits take packetLen bits 12..11, so packetLen must stay below 8192 or it spills
        // into the channel bits.
        packet[3] = (byte) (((1 & 3) << 6) + (packetLen >> 11));
        
        // Bits 10..3 of packetLen; for packetLen 300, this gives 300 >> 3 = 37 (0x25).
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        
        // Bits 2..0 of packetLen go to the top three bits, then 0x1F starts an all-ones
        // buffer-fullness field; for 300, (4<<5)+31 = 0x9F.
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        
        // Finishes the all-ones buffer-fullness bits, and its low two bits are zero, so each
        // header describes one raw AAC block.
        packet[6] = (byte) 0xFC;
    }

    /**
     * Returns true only when this call's PCM was queued; the drain below may emit frames from
     * earlier calls, so frames can be sent even when this returns false.
     */
    public boolean encodeFrame(byte[] pcm)
    {
        if (codec == null || pcm == null || pcm.length == 0) {
            return false;
        }

        boolean hasEncodedDataForCallback = false; // 标记本次是否有数据送入编码器

        // 1. 尝试向编码器输入缓冲区提供数据
        ByteBuffer inputBuffer;
        int inputBufferIndex = codec.dequeueInputBuffer(-1); // -1 表示无限等待直到缓冲区可用
        if (inputBufferIndex >= 0) {

            long deltaUs = 0L;
            if (pcm != null && pcm.length > 0 && sampleRate > 0) {
                // altaUs 微秒时间戳，决定每个 PCM 帧在时间轴的位置 + 编码结果的时间精度
                // 16-bit PCM, mono
                long pcmSamplesCount = pcm.length / 2L;
                // Chunk duration, counting 16-bit mono samples: 2048 bytes give 1024 samples, and
                // at 16000 Hz that is 1024*1000000/16000 = 64000 µs.
                deltaUs = (pcmSamplesCount * 1_000_000L) / sampleRate;
            }

            boolean emptyBufferQueued = false; // 是否已提交过空缓冲区
            // 将 PCM 数据放入输入缓冲区
            try {
                inputBuffer = codec.getInputBuffer(inputBufferIndex);
                // A chunk larger than the input buffer is dropped and an empty buffer is queued in
                // its place, so the dequeued index is still handed back; start() requests 102400
                // bytes through KEY_MAX_INPUT_SIZE.
                if (inputBuffer != null && inputBuffer.capacity() >= pcm.length) {
                    inputBuffer.clear(); // 准备写入数据
                    inputBuffer.put(pcm); // 直接写入整个 PCM 帧
                    // Stamped with the time before this chunk's duration is added, so each chunk
                    // carries its own start time.
                    codec.queueInputBuffer(inputBufferIndex, 0, pcm.length, presentationTimeUs, 0);
                    hasEncodedDataForCallback = true; // 确认有数据输入 MediaCodec，将在下面的输出处理中产生数据
                } else {
                   // 输入缓冲区不够大，提交空缓冲区
                   codec.queueInputBuffer(inputBufferIndex, 0, 0, presentationTimeUs, 0); 
                   emptyBufferQueued = true;
                   android.util.Log.w("MicAec", "encode skip, buffer too small");
                }
            } catch (RuntimeException e) {
                android.util.Log.w("MicAec", "encode skip", e);
                // 发生异常时，仍然提交空缓冲区以避免状态机卡死
                if (!emptyBufferQueued) {
                    try {
                        codec.queueInputBuffer(inputBufferIndex, 0, 0, presentationTimeUs, 0);
                    } catch (RuntimeException ignored) {
                        // 如果连空缓冲区都提交失败，则可能编码器已经出现其他问题
                    }
                }
                // 此时不认为有将要产生的编码数据
                hasEncodedDataForCallback = false; 
            }
            // Advanced even when the chunk was skipped or failed, so later chunks keep their place
            // on the timeline.
            presentationTimeUs += deltaUs; // 推进时间戳
        }

        // 2. 从编码器获取并处理输出
        while (true) {
            int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0); // 非阻塞获取
            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // 没有更多输出立即可用
                break;
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // 输出格式已更改，通常在第一个数据包前发生
                continue;
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // API 21 后通常不再需要Output buffers changed
                continue;
            }

            if (outputBufferIndex >= 0) {
                // Codec-config buffers and empty buffers are not passed to a sink, but they are
                // still released below.
                boolean isEncodedData = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0;
                boolean hasData = bufferInfo.size > 0;

                if (isEncodedData && hasData) {
                    ByteBuffer encodedBuffer = codec.getOutputBuffer(outputBufferIndex);
                    int end = bufferInfo.offset + bufferInfo.size;
                    // Guards against offset plus size running past the buffer's capacity; such a
                    // frame is logged and dropped.
                    if (encodedBuffer != null && encodedBuffer.capacity() >= end) {
                        encodedBuffer.position(bufferInfo.offset);
                        encodedBuffer.limit(end); // Set limit to end of valid data
    
                        int aacDataLength = bufferInfo.size;
                        byte[] adtsEncodedData = new byte[aacDataLength + 7]; // AAC数据 + 7字节ADTS头
    
                        try {
                            // The header goes first because it encodes the total length of header
                            // plus payload; the payload is then copied in from bufferInfo.offset.
                            writeAdtsHeader(adtsEncodedData, adtsEncodedData.length); // 写入ADTS头到数组前部
                            encodedBuffer.get(adtsEncodedData, 7, aacDataLength); // 从输出缓冲区读数据到数组，偏移为7
    
                            frameCount++;
                            if(DisplayApplication.timeoutMillis == 10002){
                                pipeSink.sendFrame(adtsEncodedData);
                            }else {
                                fileWriter.send(adtsEncodedData, bufferInfo.presentationTimeUs); // 写入包含ADTS头的数据
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            if(DisplayApplication.timeoutMillis != 10002) {
                                fileWriter.close(); // 写入失败，关闭以防数据损坏
                            }
                        } catch (RuntimeException e) {
                            android.util.Log.w("MicAec", "encode output short", e);
                            // Do not break here, as we might still need to release the buffer
                        }
                    } else {
                        android.util.Log.w("MicAec", "encode output short cap=" + (encodedBuffer == null ? -1 : encodedBuffer.capacity()) + " need=" + end);
                    }
                }
                // Every dequeued index is released, including config, empty and dropped buffers; a
                // buffer that is not released stays unavailable to the codec.
                codec.releaseOutputBuffer(outputBufferIndex, false);
            } else {
                // 其他未知状态，结束输出处理
                break;
            }
        }
        return hasEncodedDataForCallback;
    }

    public void start(){
        try {
            // One channel, which matches the mono sample count in encodeFrame and the channel bits
            // written by writeAdtsHeader.
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, 1);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 96_000);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 100);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached when createEncoderByType threw IOException; codec stays null and bufferInfo is
        // not created.
        if (codec == null) {
            return;
        }
        codec.start();
        bufferInfo = new MediaCodec.BufferInfo();
    }

    public void finishFile(){
        // In pipe mode nothing is closed here.
        if(DisplayApplication.timeoutMillis != 10002 && fileWriter != null) {
            fileWriter.close();
        }
    }
}
