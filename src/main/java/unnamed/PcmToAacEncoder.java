package unnamed;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.rennovex.quickshare.phone.utils.DisplayApplication;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes raw PCM chunks to AAC with MediaCodec, puts a 7-byte ADTS header in front of each frame,
 * and hands it to a local writer when timeoutMillis is 10002 or to a TCP sender otherwise.
 */
public class PcmToAacEncoder {
    public MediaCodec codec;
    public ByteBuffer[] inputBuffers;
    public ByteBuffer[] outputBuffers;
    public MediaCodec.BufferInfo bufferInfo;
    public int sentCount = 0;
    public long lastLogTime = System.currentTimeMillis();
    public int bytesInWindow = 0;
    public long windowStart = System.currentTimeMillis();
    public boolean enabled = true;
    public String host;
    public MediaCaptureSender tcpSender;
    public int bufferSize;
    public int sampleRate, channelCount;
    public boolean connectFailed;
    public AudioPacketWriter localSink;

    /**
     * When timeoutMillis is 10002 this does nothing. Otherwise it closes the sender, stops the
     * codec and nulls it, so later encodeAndSend calls return at once.
     */
    public void release() {
        if (DisplayApplication.timeoutMillis == 10002) {
            return;
        }
        if (tcpSender != null) {
            tcpSender.close();
        }

        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
    }

    public PcmToAacEncoder(String host, int sampleRate, int channelCount, int audioFormat) {
        this.host = host;
        if (DisplayApplication.timeoutMillis == 10002) {
            localSink = new AudioPacketWriter();
        }
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelCount, audioFormat);
        new StringBuilder().append("mBufferSize:").append(String.valueOf(bufferSize));
    }

    /**
     * The format is fixed at 44100 Hz stereo AAC-LC, whatever the constructor received.
     * writeAdtsHeader hardcodes the same profile, rate and channels, so the two must change
     * together. Returns false if the codec cannot be created or its buffers cannot be fetched.
     */
    public boolean initEncoder() {
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
            format.setInteger(MediaFormat.KEY_BIT_RATE, (int) 48 * (int) 1000);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            // Each PCM chunk passed to encodeAndSend must fit in one input buffer, 100 * 1024 =
            // 102400 bytes here.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 100 * 1024);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (codec == null) {
            return false;
        }
        codec.start();
        try {
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
            bufferInfo = new MediaCodec.BufferInfo();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * packetLen counts the 7 header bytes too and goes into a 13-bit field, so it must be below
     * 8192. Example: packetLen 378 gives header[3] 0x80, header[4] 0x2F and header[5] 0x5F. 0xF1
     * marks the header as having no CRC, so it is always 7 bytes.
     */
    public final void writeAdtsHeader(byte[] header, int packetLen) throws IOException {
        int profile = 2; // AAC LC
        int freqIdx = 4; // 44.1KHz
        int chanCfg = 2; // CPE
        header[0] = (byte) 0xFF;
        header[1] = (byte) 0xF1;
        header[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        header[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
        header[4] = (byte) ((packetLen & 0x7FF) >> 3);
        header[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        header[6] = (byte) 0xFC;
    }

    /**
     * Both dequeues use a zero timeout and never block. If no input buffer is free, this chunk is
     * dropped.
     */
    public void encodeAndSend(byte[] data, long ptsUs) {
        if (codec == null) {
            return;
        }
        try {
            int index = codec.dequeueInputBuffer(0);
            String.valueOf(index);
            if (index >= 0) {
                ByteBuffer input = inputBuffers[index];
                input.clear();
                if (data.length > 0) {
                    input.limit(data.length);
                    input.put(data, 0, data.length);
                    // The codec always gets presentation time 0; ptsUs reaches only the TCP
                    // sender.
                    long pts = 0;
                    codec.queueInputBuffer(index, 0, data.length, pts, 0);
                } else {
                    codec.queueInputBuffer(index, 0, 0, 0, 0);
                }
            }
            // Drains every output buffer that is ready. Any negative status code ends the drain
            // until the next call.
            int outputBufferIndex = dequeueOutput();
            String.valueOf(outputBufferIndex);
            if (outputBufferIndex >= 0) {
                while (outputBufferIndex >= 0) {
                    int bytePacketSize = bufferInfo.size + 7;
                    // Payloads of 17 bytes or less are dropped. For example, a 2-byte output gives
                    // 9 and is discarded.
                    if (bytePacketSize > 24) {
                        ByteBuffer outBuf = outputBuffers[outputBufferIndex];
                        outBuf.position(bufferInfo.offset);
                        outBuf.limit(bufferInfo.offset + bufferInfo.size);

                        byte[] outData = new byte[bytePacketSize];

                        try {
                            writeAdtsHeader(outData, bytePacketSize);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        outBuf.get(outData, 7, bufferInfo.size);
                        outBuf.position(bufferInfo.offset);
                        outBuf.clear();
                        // This counter is only kept here; it resets once more than 1000 ms have
                        // passed since windowStart.
                        bytesInWindow += bytePacketSize;
                        long now = System.currentTimeMillis();
                        if (now - windowStart > 1000) {
                            bytesInWindow = 0;
                            windowStart = now;
                        }

                        try {
                            // While disabled, frames are still encoded and drained but then
                            // discarded.
                            if (enabled) {
                                sentCount++;
                                if (DisplayApplication.timeoutMillis == 10002) {
                                    if (localSink != null) {
                                        localSink.sendFrame(outData);
                                    }
                                } else if (ensureConnected() && tcpSender != null) {
                                    tcpSender.send(outData, ptsUs);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (DisplayApplication.timeoutMillis != 10002 && tcpSender != null) {
                                tcpSender.close();
                                tcpSender = null;
                            }
                        }
                        // Every dequeued buffer must go back to the codec, sent or not, or the
                        // codec runs out of output buffers.
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                        outputBufferIndex = dequeueOutput();
                    } else {
                        Log.d("DevTest", "sendAudio 数据长度不符合，丢弃 bytePacketSize = " + bytePacketSize);
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                        outputBufferIndex = dequeueOutput();
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the caller for up to 3 connect attempts with 400 ms sleeps between them.
     * connectedDeviceName takes priority over the constructor host. After a failed round, or an
     * interrupt, connectFailed latches and no further attempts are made.
     */
    public boolean ensureConnected() {
        if (DisplayApplication.timeoutMillis == 10002) {
            return localSink != null;
        }
        if (tcpSender != null) {
            return true;
        }
        if (connectFailed) {
            return false;
        }

        String targetHost = DisplayApplication.connectedDeviceName;
        if (targetHost == null) {
            targetHost = host;
        }
        for (int attempt = 0; attempt < 3; attempt++) {
            try {
                tcpSender = new MediaCaptureSender(targetHost);
                return true;
            } catch (IOException e) {
                Log.e("MediaCapturePcmToAacEncoder", "MediaCaptureByTCP connect failed, retry=" + attempt, e);
                try {
                    Thread.sleep(400L);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        connectFailed = true;
        Log.e("MediaCapturePcmToAacEncoder", "MediaCaptureByTCP still null, skip aac audio");
        return false;
    }

    private int dequeueOutput() {
        int index = codec.dequeueOutputBuffer(bufferInfo, 0);
        if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            outputBuffers = codec.getOutputBuffers();
        }
        return index;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
