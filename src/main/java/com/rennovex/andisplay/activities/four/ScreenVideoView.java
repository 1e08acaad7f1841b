/*
 * Decodes an H.264 stream from one sending device and draws it on this TextureView. startSending
 * records the device and a fallback size, then startDisplay launches a DisplayThread once both a
 * device and a surface texture exist; the surface callbacks and stopSending/clearSending start or
 * stop it. The thread pulls frames from the device's MediaQueue, feeds them to a MediaCodec
 * decoder that renders to the view's surface, and posts message 1 to the UI handler when an SPS
 * frame reports a new size, which re-fits the view transform. The decoderBusy flag, held from
 * thread start until its cleanup finishes, makes startDisplay retry every 100 ms through message 2
 * instead of opening a second decoder.
 */
package com.rennovex.andisplay.activities.four;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import com.rennovex.andisplay.config.DisplayConfig;
import com.rennovex.andisplay.payload.PayloadManager;
import com.rennovex.andisplay.model.DeviceInfo;
import com.rennovex.andisplay.model.FrameInfo;
import com.rennovex.andisplay.utils.SpsParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Calendar;

import ru.noties.debug.Debug;
import unnamed.MediaQueue;
import unnamed.VideoFrame;

public class ScreenVideoView extends BaseVideoView implements TextureView.SurfaceTextureListener {

	/**
	 * Owns the decoder and the Surface it renders to, and releases both in the finally block of
	 * run.
	 */
	private static class DisplayThread extends Thread {

		private MediaCodec codec = null;
		private Surface surface = null;
		/**
		 * Volatile because stopRunning is called from the UI thread while the decoder loop reads
		 * it.
		 */
		private volatile boolean running = false;
		private MediaQueue payload;

		private String deviceIp;
		private Handler handler;
		private DeviceInfo device;
		private int width = 1366, height = 768;

		private ByteBuffer[] inputBuffers;
		private ByteBuffer[] outputBuffers;
		private long baseTimeMillis = 0;

		private DisplayListener listener;

		public DisplayThread(Surface surface, DeviceInfo device, Handler handler, DisplayListener l) {
			this.surface = surface;
			this.device = device;
			this.handler = handler;
			listener = l;

			deviceIp = device.ip;
			width = device.width;
			height = device.height;
			running = true;
		}

		/**
		 * Sizes under 10 fall back to 1920x1080, so a device reporting 0x0 configures a 1920x1080
		 * decoder. The buffer arrays are fetched once here and the frame queue is looked up by
		 * device IP.
		 */
		@SuppressLint("WrongConstant")
		private boolean prepareDecoder() {

			resetBaseTime();

			Thread.currentThread();
			if (this.width < 10 || this.height < 10) {
				width = 1920;
				height = 1080;
			}
			MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
			try {
				codec = MediaCodec.createDecoderByType("video/avc");
			} catch (Exception e) {
				Debug.e("Fail to create MediaCodec: " + e.toString());
			}

			codec.configure(format, surface, null, 0);
			codec.start();
			inputBuffers = codec.getInputBuffers();
			outputBuffers = codec.getOutputBuffers();
			if (inputBuffers == null) {
				Debug.d("null == inputBuffers");
				return false;
			}

			payload = PayloadManager.getInstance().getPayloadList(deviceIp);
			if (payload == null) {
				Debug.e("null == payLoadList:", deviceIp);
				return false;
			}
			Debug.v("return pay load=" + payload);

			return true;
		}

		// base time is the start of the current day
		private void resetBaseTime() {

			// Example: at 14:30:05.250 the base is that day's midnight, so a frame shown then gets
			// displayTime 52,205,250 ms.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new java.util.Date());
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			baseTimeMillis = calendar.getTimeInMillis();
			Debug.v("[static] base time:" + DateFormat.format("yyyy-MM-dd HH:mm:ss SSS", calendar));
		}

		public boolean isRunning() {
			return running;
		}

		/**
		 * Only clears the flag; the loop notices at its next check, within roughly the 100 ms poll
		 * timeout or one input-buffer retry, and the finally block then frees the codec.
		 */
		public void stopRunning() {
			running = false;
		}

		@Override
		public void run() {
			super.run();
			Debug.v("Display for:%s is started.", deviceIp);

			// Called before the decoder is prepared, so decoderBusy already covers setup as well
			// as decoding.
			listener.onDisplayStarted();

			// Used as the presentation timestamp, counting 1, 2, 3 for each queued frame.
			int frameIndex = 1;

			try {
				prepareDecoder();
				while (running && !isInterrupted()) {

					// The 100 ms timeout lets the loop recheck running even when no frames arrive.
					VideoFrame fd = payload.poll(100L);
					if (fd == null) { // no frame within the timeout
						continue;
					}

					// an SPS NAL unit carries the width and height of the video
					int type = fd.data[4] & 0x1F;
					// Byte 4 follows a 4-byte start code; its low five bits are the NAL type, e.g.
					// 0x67 & 0x1F = 7, an SPS.
					if (type == 0x07) {
						int[] wh = new int[2];
						SpsParser.parseSPS(fd.data, wh);
						Debug.v("got sps and pps type=7, width=%d, height=%d", wh[0], wh[1]);
						// Sizes of 10 or less are treated as a failed parse and not reported.
						if (wh[0] > 10 && wh[1] > 10) {
							// 1: video size changed
							Message msg = handler.obtainMessage(1);
							msg.arg1 = wh[0];
							msg.arg2 = wh[1];
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}

					FrameInfo frameInfo = new FrameInfo();
					fillFrameInfo(fd, frameInfo);

					long start = System.currentTimeMillis();

					boolean isPutedInputBuffer = false;
					int inputBufferIndex = 0;
					// Retries with a 200 microsecond dequeue timeout and 20 ms sleeps until a
					// buffer is free or running turns false.
					while (!isPutedInputBuffer) {
						if (running) {
							inputBufferIndex = codec.dequeueInputBuffer(200);
							if (inputBufferIndex < 0) {
								Thread.sleep(20);
								continue;
							}
						}

						// Leaves isPutedInputBuffer false, so the check below exits the outer loop
						// as well.
						if (!running) {
							break;
						}

						if (inputBufferIndex >= 0) {
							ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];

							((Buffer) inputBuffer).clear();
							// The whole data array is copied, but only the first fd.length bytes
							// from offset 0 are queued.
							inputBuffer.put(fd.data); // fill data

							codec.queueInputBuffer(inputBufferIndex, 0, fd.length, frameIndex++, 0);
						}
						else {
							Debug.d("dequeueInputBuffer error");
						}
						isPutedInputBuffer = true;
					}

					// stopped while waiting for an input buffer
					if (!isPutedInputBuffer) {
						break;
					}

					// recycle framedata
					fd.release(false);

					MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

					// The first dequeue does not wait, later ones wait up to 100 microseconds;
					// each buffer is released with render true, which draws it to the surface.
					int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
					while (outputBufferIndex >= 0) {
						ByteBuffer outputbuffer = outputBuffers[outputBufferIndex];
						codec.releaseOutputBuffer(outputBufferIndex, true);
						outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 100);
					}

					if (outputBufferIndex >= 0) {
						codec.releaseOutputBuffer(outputBufferIndex, false);
					}
					else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
						outputBuffers = codec.getOutputBuffers();
						Debug.d("outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED");
					}
					else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
						// Subsequent data will conform to new format.
						Debug.d("outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED");
					}

					System.currentTimeMillis();
				}

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				// Runs on normal exit and on any exception: stops and releases the codec, releases
				// the Surface made in startDisplay, then notifies the listener so decoderBusy
				// clears.
				running = false;
				if (codec != null) {
					codec.stop();
					codec.release();
					codec = null;
				}
				if (surface != null) {
					surface.release();
				}

				listener.onDisplayStopped();
			}
			Debug.e("[video] display thread exist. ip=%s, thread id=%d", deviceIp, Thread.currentThread().getId());
		}

		/**
		 * Both times are made relative to the midnight base; a captureTime of base + 1,000 becomes
		 * 1,000.
		 */
		private void fillFrameInfo(VideoFrame fd, FrameInfo frameInfo) {

			long now = System.currentTimeMillis();
			frameInfo.displayTime = now - baseTimeMillis;
			frameInfo.sequence = fd.sequence;
			frameInfo.packetCount = fd.packetCount;
			frameInfo.lostPackets = fd.lostPackets;
			frameInfo.captureTime = fd.captureTime - baseTimeMillis;
			frameInfo.track = fd.track;
			frameInfo.flags = fd.flags;
		}

	}

	/**
	 * Callbacks from the decoder thread marking when its decoder is in use.
	 */
	interface DisplayListener {

		void onDisplayStarted();

		void onDisplayStopped();
	}

	private DisplayThread displayThread;
	private boolean doubleTapped;
	private GestureDetector gestureDetector;
	private int videoWidth = 1920;
	private int videoHeight = 1080;
	/**
	 * Volatile because the decoder thread writes it and the UI thread reads it in startDisplay.
	 */
	private volatile boolean decoderBusy = false;

	private DisplayListener displayListener = new DisplayListener() {

		@Override
		public void onDisplayStarted() {

			decoderBusy = true;
		}

		@Override
		public void onDisplayStopped() {

			decoderBusy = false;
		}
	};

	/**
	 * Created without a Looper argument, so it runs on the thread that constructs the view.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // video size changed
				int width = msg.arg1;
				int height = msg.arg2;
				videoWidth = width;
				videoHeight = height;
				// Re-fits using the view's current size and the size decoded from the SPS.
				updateTransform(getWidth(), getHeight(), width, height);
				break;
			case 2: { // retry starting the display thread
				Debug.v(" run decode thread...");
				// If the old decoder is still busy, startDisplay posts another message 2, so this
				// repeats every 100 ms until it is released.
				startDisplay();
			}
				break;
			default:
				break;
			}
		}
	};

	public ScreenVideoView(Context context) {
		super(context);
		setupListeners(context);
	}

	public ScreenVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupListeners(context);
	}

	public ScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setupListeners(context);
	}

	@Override
	public void		clearSending				() {
		super.clearSending();
		stopDisplay();
	}
	
	/**
	 * Registers this view for surface texture events; a double-tap event sets doubleTapped.
	 */
	private void	setupListeners				(Context context) {
		setSurfaceTextureListener(this);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
		gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {

				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {

				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {

				doubleTapped = true;
				return false;
			}
		});
	}

	/**
	 * Fits the video inside the view and rotates it. Example: view 1920x1200, video 1920x1080,
	 * aspect kept: ratio 0.5625 gives tmpHeight 1080 < 1200, so the size is 1920x1080 and the y
	 * scale is 0.9. With aspect not kept and a landscape video, the video size becomes the view
	 * size: ratio 0.625 gives 1920x1200, equal to the view, so the height drops to 1199.
	 */
	private void updateTransform(int width, int height, int imageWidth, int imageHeight) {

		DisplayConfig dc = DisplayConfig.getInstance();

		int degree = 0;
		int viewWidth = width;
		int viewHeight = height;

		if (dc.getOrientation() == 1) {
			degree = dc.getRotation();

			// Only orientation mode 1 applies the configured rotation.
			if (degree != 0 && degree != 180) {
				// rotated by 90 or 270 degrees: swap width and height
				viewWidth = height;
				viewHeight = width;
			}
		}

		int newWidth = 0;
		int newHeight = 0;

		if (!dc.isKeepAspectRatio()) {
			if (imageWidth > imageHeight) {
				imageWidth = viewWidth;
				imageHeight = viewHeight;
			}

		}

		double imageRatio = (double) imageHeight / imageWidth;

		int tmpHeight = (int) (viewWidth * imageRatio);
		if (viewHeight > tmpHeight) {
			newWidth = viewWidth;
			newHeight = tmpHeight;
		}
		else {
			newHeight = viewHeight;
			newWidth = (int) (viewHeight / imageRatio);
		}

		if (viewWidth == newWidth && viewHeight == newHeight) {
			newHeight -= 1; // keep the scaled size from matching the view size exactly
		}

		Matrix matrix = new Matrix();
		// Pre-concatenation means points are scaled first, then rotated, both around the center of
		// the unswapped view.
		matrix.preRotate(degree, width / 2, height / 2);
		matrix.preScale((float) newWidth / width, (float) newHeight / height, width / 2, height / 2);
		setTransform(matrix);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		Debug.v("[TextureView] onSurfaceTextureAvailable:%s viewWidth=%d, viewHeight=%d, videoWidth=%d, videoHeight=%d", hostIp, width, height, videoWidth, videoHeight);

		startDisplay();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Debug.v("[TextureView] onSurfaceTextureDestroyed");

		if (displayThread != null) {
			displayThread.stopRunning();
			displayThread = null;
		}

		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		Debug.v("[TextureView] onSurfaceTextureSizeChanged:%s width=%d, height=%d", hostIp, width, height);

		// startDisplay below returns early if the thread is still running, so this mostly re-fits
		// the picture.
		updateTransform(width, height, videoWidth, videoHeight);

		startDisplay();
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	private void startDisplay() {
		// Both a device and a surface texture are required; whichever arrives last triggers the
		// start.
		if (sendingDevice == null || getSurfaceTexture() == null) {
			Debug.v("not there.: mDevice==null:%b , surfaceTexture == null:", sendingDevice == null, getSurfaceTexture() == null);
			return;
		}
		Debug.v("startDisplayThread:%s", hostIp);
		if (displayThread != null && displayThread.isRunning()) {
			Debug.v("Display Thread is running:%s", hostIp);
			return;
		}

		// the previous decoder is not released yet, try again later
		if (decoderBusy) {
			Debug.v("Display Thread is running:%s, decoder is not release", hostIp);
			handler.sendEmptyMessageDelayed(2, 100);
			return;
		}

		// Each thread gets its own Surface over the texture, which that thread releases.
		Surface playSurface = new Surface(getSurfaceTexture());

		displayThread = new DisplayThread(playSurface, sendingDevice, handler, displayListener);

		displayThread.start();

		updateTransform(getWidth(), getHeight(), videoWidth, videoHeight);
	}

	/**
	 * Does not wait for the thread; decoderBusy stays true until its cleanup ends, so an immediate
	 * restart goes through the retry path.
	 */
	private void stopDisplay() {

		if (displayThread != null) {

			displayThread.stopRunning();
		}
		displayThread = null;
	}

	@Override
	public void stopSending() {

		super.stopSending();
		stopDisplay();

	}

	@Override
	public void startSending(DeviceInfo deviceInfo) {
		Debug.v("show device:%s", deviceInfo.ip);
		super.startSending(deviceInfo);

		hostIp = deviceInfo.ip;
		videoWidth = deviceInfo.width;
		videoHeight = deviceInfo.height;

		// The same below-10 fallback as prepareDecoder, so the first transform uses 1920x1080 when
		// the device size is unknown.
		if (videoWidth < 10 || videoHeight < 10) {
			videoWidth = 1920;
			videoHeight = 1080;
		}

		startDisplay();

	}

}
