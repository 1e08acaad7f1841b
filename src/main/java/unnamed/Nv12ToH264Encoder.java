/*
 * Encodes raw YUV 4:2:0 frames to H.264 with an Android MediaCodec encoder. A frame holds a luma
 * block followed by interleaved chroma pairs. init derives the chroma offset, length and scratch
 * planes from width and height, picks a color format, and starts the codec. For each frame, encode
 * rewrites the chroma region in place to suit that format, queues it, and drains whatever output
 * is already ready. release closes the file and the codec, and setters take effect only through a
 * later init.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Wraps one MediaCodec AVC encoder. encode hands each encoded buffer to the listener, or writes
 * it through os when there is none, so call init (and openOutput for a file) first.
 */
public class Nv12ToH264Encoder {

	/**
	 * When non-null, every encoded buffer goes here and the file stream is not written.
	 */
	public EncoderListener callback;
	public MediaCodec codec;
	public int width;
	public int height;
	public int frameRate = 20;
	/**
	 * Passed as KEY_I_FRAME_INTERVAL, which MediaCodec reads in seconds.
	 */
	public int iFrameInterval = 4;
	/**
	 * This is only a starting value: init replaces it with selectColorFormat's result, which is
	 * both sent to the codec and switched on in encode.
	 */
	public int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;

	/**
	 * Byte index where chroma starts, equal to the luma size width*height.
	 */
	public int chromaOffset;
	/**
	 * Number of chroma pairs, a quarter of the luma size, and also the length of each scratch
	 * plane.
	 */
	public int chromaLength;
	/**
	 * Scratch planes allocated once in init and reused by every frame.
	 */
	public byte[] uPlane;
	public byte[] vPlane;

	public File outputFile;
	public FileOutputStream os;

	public Nv12ToH264Encoder() {

	}
	
	public Nv12ToH264Encoder(int width, int height, int frameRate, int iFrameInterval) {
		this.width = width;
		this.height = height;
		this.frameRate = frameRate;
		this.iFrameInterval = iFrameInterval;
	}

	public interface EncoderListener {
		void onEncoded(byte[] data);
	}

	// Splits the interleaved chroma pairs into two planes, first byte of each pair in the first plane.
	public final void convertToPlanar(byte[] data) {
		// i walks the interleaved bytes two at a time while j fills one byte of each plane. For a
		// 4x4 frame, offset 16 and length 4 cover bytes 16 to 23.
		for (int i = chromaOffset, j = 0; j < chromaLength; i += 2, j++) {
			vPlane[j] = data[i];
			uPlane[j] = data[i + 1];
		}
		// Writing back in place keeps the frame length: one plane lands right after luma and the
		// other after it.
		System.arraycopy(vPlane, 0, data, chromaOffset, chromaLength);
		System.arraycopy(uPlane, 0, data, chromaOffset + chromaLength, chromaLength);
	}
	

	// Splits the interleaved chroma pairs into two planes, second byte of each pair in the first plane.
	public final void convertToSemiPlanar(byte[] data) {
		for (int i = chromaOffset, j = 0; j < chromaLength; i += 2, j++) {
			vPlane[j] = data[i];
			uPlane[j] = data[i + 1];
		}
		System.arraycopy(uPlane, 0, data, chromaOffset, chromaLength);
		System.arraycopy(vPlane, 0, data, chromaOffset + chromaLength, chromaLength);
	}

	// Swaps the two bytes of every interleaved chroma pair in place.
	public final void swapChromaBytes(byte[] data) {
		// data[i++] reads the first byte of the pair and moves i to its second byte, and the
		// loop's i++ then moves to the next pair, so each pass swaps one pair.
		for (int i = chromaOffset, j = 0; j < chromaLength; j++, i++) {
			byte temp = data[i];
			data[i++] = data[i];
			data[i] = temp;
		}
	}

	public void encode(byte[] data) {
		new StringBuilder().append("NV21的数据大小为：").append(data.length);
		long startMs = System.currentTimeMillis();
		try {
			// The packed semi-planar format and any other value go to the codec unchanged.
			switch (colorFormat) {
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
				convertToSemiPlanar(data);
				break;
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
				convertToSemiPlanar(data);
				break;
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
				swapChromaBytes(data);
				break;
			default:
				break;
			}

			ByteBuffer[] inputBuffers = codec.getInputBuffers();
			ByteBuffer[] outputBuffers = codec.getOutputBuffers();

			int inputBufferIndex = -1;
			try {
				// A timeout of -1 blocks until an input buffer is free. An IllegalStateException
				// drops this frame without output.
				inputBufferIndex = codec.dequeueInputBuffer(-1);
			} catch (IllegalStateException e) {
				return ;
			}
			new StringBuilder().append("inputBufferIndex:").append(String.valueOf(inputBufferIndex));
			if (inputBufferIndex >= 0) {
				ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
				inputBuffer.clear();
				inputBuffer.put(data);
				// The presentation time is the clock in microseconds, and flags 0 marks an
				// ordinary frame.
				codec.queueInputBuffer(inputBufferIndex, 0, data.length, System.nanoTime() / 1000, 0);
			}

			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			// Timeout 0 takes only output that is ready now, and any negative status ends the
			// loop, so a frame's output may come out on a later call.
			int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
			new StringBuilder().append("outputBufferIndex:").append(String.valueOf(outputBufferIndex));
			while (outputBufferIndex >= 0) {
				ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
				// The bytes are copied so the codec buffer can be released immediately afterwards.
				byte[] buffer = new byte[bufferInfo.size];
				outputBuffer.get(buffer);
				byte[] outData = buffer;
				if (callback != null) {
					callback.onEncoded(outData);
				} else {
					writeOutput(outData);
				}
				codec.releaseOutputBuffer(outputBufferIndex, false);
				outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	public final int selectColorFormat() {
		MediaCodecInfo codecInfo = null;
		// Takes the first encoder in list order that lists video/avc.
		for (int i = 0, count = MediaCodecList.getCodecCount(); i < count; i++) {
			if (codecInfo != null) {
				break;
			}
			MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
			if (!mediaCodecInfo.isEncoder()) {
				continue;
			}
			String types[] = mediaCodecInfo.getSupportedTypes();
			boolean found = false;
			for (int j = 0; j < types.length && !found; j++) {
				if (types[j].equals("video/avc")) {
					found = true;
				}
			}
			if (!found) {
				continue;
			}
			codecInfo = mediaCodecInfo;
		}

		MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);

		int[] colorFormats = capabilities.colorFormats;
		// Returns the first of the four YUV420 formats in the codec's own order, or -1 if none is
		// listed.
		for (int i = 0; i < colorFormats.length; i++) {
			int format = colorFormats[i];

			switch (format) {
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
				return format;
			}
				
		}
		return -1;
	}

	public void init() {
		try {
			Log.e("NV12ToH264Encoder","width:"+this.width+"  height:"+ this.height);
			// Example: 640x480 gives chromaOffset 307200 and chromaLength 76800 pairs, which is
			// 153600 chroma bytes.
			chromaOffset = width * height;
			chromaLength = chromaOffset / 4;
			uPlane = new byte[chromaLength];
			vPlane = new byte[chromaLength];

			// This must run before the format is built, because KEY_COLOR_FORMAT and encode's
			// switch both read it.
			colorFormat = selectColorFormat();
			String.valueOf(colorFormat);

			codec = MediaCodec.createEncoderByType("video/avc");

			MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", width, height);
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 4000000);
			mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
			mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
			mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);

			// No surface or crypto is used, and start must follow configure before encode can
			// dequeue buffers.
			codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * os is assigned only by openOutput, so that call must succeed first. On an IOException the
	 * data is dropped.
	 */
	public final void writeOutput(byte[] data) {
		try {
			os.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setListener(EncoderListener callback) {
		this.callback = callback;
	}

	/**
	 * The setters take effect only at the next init, which derives the buffer sizes.
	 */
	public void setHeight(int height) {
		this.height = height;
	}
	
	/**
	 * Creates the file if it is absent, then opens a stream that truncates any existing content.
	 * Returns false if either step throws.
	 */
	public boolean openOutput(String name) {
		outputFile = new File(name);
		if (!outputFile.exists()) {
			try {
				outputFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		try {
			os = new FileOutputStream(outputFile.getPath());
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void release() {
		// The stream is closed first, so it is closed even when no codec exists.
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (codec == null) {
			return;
		}
		// stop comes before release. The codec part does nothing if init never created a codec.
		codec.stop();
		codec.release();
		// Clearing the field makes a second release return early.
		codec = null;
	}
}
