/*
 * Shows one remote device's H.264 stream on a TextureView and forwards touches to InputController.
 * Display starts only when both a device is set through startSending and the surface is available,
 * whichever comes second. startDecoding then opens a decoder on the surface, and a DisplayThread
 * pulls frames from that device's payload queue and feeds them to the decoder. SPS frames give the
 * stream size, which messageHandler applies on its own thread by recomputing the view transform.
 * codecState links teardown: stopDisplayThread marks a running decoder as stopping, the thread
 * marks it released on exit, and the surface-destroyed callback blocks until then.
 */
package com.rennovex.andisplay.activities.four;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import com.rennovex.andisplay.config.DisplayConfig;
import com.rennovex.andisplay.payload.PayloadManager;
import com.rennovex.andisplay.model.DeviceInfo;
import com.rennovex.andisplay.input.InputController;
import com.rennovex.andisplay.utils.SpsParser;
import com.rennovex.libsoftdecoder.SoftDecoderWrapper;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ru.noties.debug.Debug;
import unnamed.MediaQueue;
import unnamed.VideoFrame;

public class MixScreenVideoView extends BaseVideoView{

	/**
	 * Key for the InputController calls and the soft decoder's open call; set by startSending,
	 * emptied by clearSending.
	 */
	protected String deviceIp;
	
	protected DeviceInfo device;
	protected boolean active = false;
	/**
	 * Last known stream size, starting at 1920x1080; message 1 from a parsed SPS replaces it, and
	 * applyTransform reads it.
	 */
	private int videoWidth=1920;
	private int videoHeight=1080;
	private MediaCodec codec = null;
	/**
	 * Filled only by configureLegacyDecoder, for runSyncLoop's indexed buffer access.
	 */
	private ByteBuffer[] inputBuffers=null;
	private ByteBuffer[] outputBuffers=null;
	/**
	 * Set once the SurfaceTexture is available and cleared when it is destroyed; it gates
	 * starting, rendering and the loops.
	 */
	private boolean surfaceReady = false;
	// 0 idle, 2 running, 3 stopping, 4 released
	private AtomicInteger codecState = new AtomicInteger(0);
	/**
	 * Input buffer indices that the async codec callback hands over to runAsyncLoop; each
	 * DisplayThread constructor replaces it with an empty queue of capacity 5.
	 */
	private ArrayBlockingQueue<Integer> availableInputs;
	private DisplayThread displayThread;
	
	/**
	 * Shared with the current DisplayThread, which takes its own reference at construction and
	 * releases it when it exits.
	 */
	private SoftDecoderWrapper decoder;
	/**
	 * Chooses the loop in DisplayThread.run: true selects runNativeLoop, false selects a
	 * MediaCodec loop; startDecoding sets it before the thread starts.
	 */
	private boolean nativeDecoder = true;

	/**
	 * Used only by the async callback to log when more than 30 input buffers are handed out
	 * without any output.
	 */
	private boolean outputSeen;
	private int framesSinceOutput;

	public MixScreenVideoView(Context context) {
		super(context);
		
		setupSurfaceListeners(context);
	}

	/**
	 * Returns this class's device field, not the base class's sendingDevice.
	 */
	@Override
	public DeviceInfo getSendingDevice() {
		return device;
	}

	@Override
	public String getSendingHostIp() {
		if(active){
			return deviceIp;
		}else{
			return "";
		}
	}

	/**
	 * Forwards every touch with the view's current size and zero offsets, and always consumes the
	 * event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputController.getInstance().sendTouchEvent(deviceIp, event, getWidth(), getHeight(), 0,0);
		return true;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) { 
		//mouse event
		return true;
	}

	/**
	 * Creates a 1920x1080 AVC decoder that renders to a new Surface over the view's
	 * SurfaceTexture. The sps and pps arguments are not applied. It caches the buffer arrays and
	 * marks codecState running; on failure it only logs, and codecState keeps its previous value.
	 */
	private void configureLegacyDecoder(byte[] sps, byte[] pps) {
		// 创建解码器
		MediaFormat mediaFormat = null;
		mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
		mediaFormat.setInteger("rk-immediate-out", 1);

		try {
			codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
			codec.configure(mediaFormat,new Surface(getSurfaceTexture()), null, 0);
			codec.start();
			inputBuffers = codec.getInputBuffers();
			outputBuffers = codec.getOutputBuffers();
			codecState.set(2);
		} catch (Exception e) {
			Debug.e("Fail to create MediaCodec: "+e.toString());
		}
	}

	/**
	 * Both startSending and the surface-available callback call this, so only the later of the two
	 * passes the check. It opens the decoder before the thread starts so the thread can take the
	 * decoder reference.
	 */
	private void tryStartDisplay() {
		if (null != device  && surfaceReady) {
			startDecoding(null, null);
			startDisplayThread();
		}else{
			Debug.v("not there.: mDevice==null:%b , surfaceTexture == null:", device == null, getSurfaceTexture() == null);
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the view, so size
	 * updates posted by DisplayThread run there.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					int newWidth = msg.arg1;
					int newHeight = msg.arg2;
					videoWidth = newWidth;
					videoHeight = newHeight;
					applyTransform(MixScreenVideoView.this.getWidth(), MixScreenVideoView.this.getHeight(), newWidth,newHeight);
					break;
				case 2:
					startDisplayThread();
					break;
			}
		}
	};

	/**
	 * Synchronized and rechecks readiness. The transform uses the current stored size, so the view
	 * is scaled before the first SPS arrives.
	 */
	private synchronized void startDisplayThread() {
		if (null != device && surfaceReady){
			displayThread = new DisplayThread(null, device, messageHandler);
			displayThread.start();
			applyTransform(MixScreenVideoView.this.getWidth(), MixScreenVideoView.this.getHeight(), videoWidth, videoHeight);
		}else{
			Debug.v("not ready to startDisplayThread");
		}
	}

	/**
	 * Does not wait for the thread to finish.
	 */
	private void stopDisplayThread() {
		if(null!=displayThread){
			displayThread.requestStop();
			displayThread = null;
			// The stopped thread keeps its own decoder reference and releases it.
			decoder = null;
		}

		// Moves running to stopping only when it is running, so onSurfaceTextureDestroyed waits
		// only when a running decoder still has to be released.
		codecState.compareAndSet(2,3);
	}

	/**
	 * Same as the legacy setup, but sps and pps become csd-0 and csd-1 when both are non-null. The
	 * callback is set before configure, which MediaCodec requires for asynchronous mode.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void configureAsyncDecoder(byte[] sps, byte[] pps) {
		final MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
		if(null!=sps&&null!=pps) {
			mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
			mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
		}
		mediaFormat.setInteger("rk-immediate-out", 1);

		try {
			codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
			outputSeen=false;
			framesSinceOutput = 0;
			codec.setCallback(new MediaCodec.Callback() {
				@Override
				public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {
					// Indices that arrive while the state is not running are dropped, and the
					// codec keeps those buffers.
					if(codecState.get()==2) {
						try {
							// Blocks the callback thread while the queue already holds 5 indices.
							availableInputs.put(i);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						framesSinceOutput++;

						// With no output yet, the 31st input buffer triggers the log and resets
						// the count, so the log repeats after every further 31 buffers.
						if(!outputSeen && 30< framesSinceOutput){
							if(device instanceof DeviceInfo) {
								Debug.e("no output for a long time, need a key frame to refresh.: %s", deviceIp);
								//todo: need key frame to refresh.
								framesSinceOutput = 0;
							}
						}
					}
				}

				@Override
				public void onOutputBufferAvailable(MediaCodec mediaCodec, int i, MediaCodec.BufferInfo bufferInfo) {
					outputSeen=true;
					// Renders only while running with a surface; otherwise the output buffer is
					// left unreleased.
					if (codecState.get()==2&&surfaceReady){
						mediaCodec.releaseOutputBuffer(i, true);
					}
				}

				@Override
				public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
					e.printStackTrace();
					Debug.e(e);
				}

				@Override
				public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
				}


			});

			codec.configure(mediaFormat, new Surface(getSurfaceTexture()), null, 0);
			codec.start();
			codecState.set(2);
		} catch (Exception e) {
			e.printStackTrace();
			Debug.e("Fail to create MediaCodec: "+e.toString());
		}

	}

	/**
	 * Clears nativeDecoder so DisplayThread.run picks the async or sync loop by the same API level
	 * and supportsAsync test used here.
	 */
	private void configureDecoder(byte[] sps, byte[] pps) {
		nativeDecoder = false;
		if (Build.VERSION.SDK_INT >= 21 && supportsAsync()) {
			configureAsyncDecoder(sps, pps);
		} else {
			configureLegacyDecoder(sps, pps);
		}
	}

	/**
	 * Resets the size to 1920x1080 for each new device before trying to start.
	 */
	@Override
	public void startSending(DeviceInfo devInfo) {
		Debug.v( "show device:%s", devInfo.ip);
		device = devInfo;
		deviceIp=devInfo.ip;
		active = true;
		
		videoWidth = 1920;
		videoHeight = 1080;

		if(videoWidth<10 || videoHeight<10){
			videoWidth = 1920;
			videoHeight =1080;
		}
		
		tryStartDisplay();
	}

	/**
	 * Drops the device before stopping, so later transforms return early; the thread may still be
	 * running when this returns.
	 */
	@Override
	public void clearSending() {
		device = null;
		active = false;
		deviceIp = "";
		stopDisplayThread();
	}


	public void setVideoSizeChangedListener(VideoSizeChangedListener listener){
	}

	public interface VideoSizeChangedListener {
	}
	
	private void setupSurfaceListeners(final Context context) {
		this.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				Debug.v("onSurfaceTextureAvailable: %s, width=%d, height=%d", deviceIp, width, height);
				// Ignores repeated availability callbacks until the surface has been destroyed.
				if(!surfaceReady) {
					InputController.getInstance().onSurfaceAvailable(deviceIp);

					surfaceReady = true;
					tryStartDisplay();
				}
			}

			// Runs on the thread that tears down the view.
			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				InputController.getInstance().onSurfaceDestroyed(deviceIp);
				surfaceReady = false;
				stopDisplayThread();
				// Polls every 10 ms until DisplayThread's finally block sets released (4).
				while(codecState.get()==3){ //wait for codec state change.
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Returning true lets the TextureView release the SurfaceTexture itself, which is
				// why the wait above must finish first.
				return true;
			}

			// Re-fits the current stream size to the new surface size.
			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
				applyTransform(width, height, videoWidth, videoHeight);
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) { }
		});

		GestureDetector gd = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}
		});

		
	}
	
	/**
	 * isNativeDecoderRequired returns false, so the soft-decoder branch runs: it reuses a decoder
	 * the view still holds, or creates one, and opens it on a new Surface for deviceIp.
	 */
	private void startDecoding(byte[] sps, byte[] pps) {
        if(isNativeDecoderRequired()) {
            configureDecoder(sps, pps);
        } else {
            nativeDecoder = true;
            if(null==decoder) {
                decoder = new SoftDecoderWrapper();
            }
            decoder.openDecoder(new Surface(getSurfaceTexture()), deviceIp);
		}
	}

    private boolean isNativeDecoderRequired() {
        return false;
    }

	/**
	 * Fits the video into the display while keeping its aspect ratio, sets the view matrix and
	 * reports the picture rectangle to InputController. Example, no rotation, not stretched:
	 * surface 1920x1080, video 720x1280. The ratio is 1280/720 ≈ 1.778, and 1920×1.778 = 3413 >
	 * 1080, so the height is 1080 and the width is (int)(1080/1.778) = 607, giving x1 =
	 * (1920-607)/2 = 656 and y1 = 0.
	 */
	private void applyTransform(int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight) {
		if(device==null)
			return;

		int rotation = 0;
		DisplayConfig config=DisplayConfig.getInstance();
		int displayWidth;
		int displayHeight;
		// The rotation is read only when the orientation is 1; otherwise it stays 0 and the sides
		// do not swap.
		if(config.getOrientation()==1 && (rotation = config.getRotation())!=0 && rotation!=180){
			//rotated by 90 or 270, the sides swap.
			displayWidth = surfaceHeight;
			displayHeight = surfaceWidth;
		}else{
			displayWidth = surfaceWidth;
			displayHeight = surfaceHeight;
		}

		// When the video and the display have the same orientation, the display size replaces the
		// video size, so the ratio becomes the display's own.
		if(!config.isStretched() && (videoWidth > videoHeight ? displayHeight <= displayWidth
				: config.getOrientation() == 1 && displayHeight > displayWidth)){
			//video and display have the same orientation, fill the display.
			videoHeight = displayHeight;
			videoWidth = displayWidth;
		}

		double newRatio = ((double)videoHeight) / videoWidth;
		int actualHeight = (int)(displayWidth * newRatio);
		int actualWidth;
		if (displayHeight > actualHeight) {
			actualWidth = displayWidth;
		} else {
			actualWidth = (int)(displayHeight / newRatio);
			actualHeight = displayHeight;
		}
		// An exact fit loses one pixel of height, for example 1920x1080 becomes 1920x1079 with
		// offsets 0 and 0.
		if (actualWidth == displayWidth && actualHeight == displayHeight) {
			actualHeight--;
		}
		// Offsets of the picture inside the display, used by InputController together with the
		// picture size to map touches.
		int x1 = (displayWidth - actualWidth) / 2;
		int y1 = (displayHeight - actualHeight) / 2;

		Matrix m = new Matrix();
		// Integer division runs before the float conversion, so an odd width such as 1365 gives a
		// center of 682.0.
		float centerX = surfaceWidth / 2;
		float centerY = surfaceHeight / 2;
		// Pre-concatenation means the scale about the center is applied to the content first and
		// the rotation second.
		m.preRotate(rotation, centerX, centerY);
		m.preScale((float)(actualWidth) / surfaceWidth, (float)(actualHeight) / surfaceHeight, centerX, centerY);
		this.setTransform(m);
		InputController.getInstance().updateTransform(deviceIp, x1, y1, actualWidth, actualHeight);
	}
	

	private static boolean supportsAsync() {
		return true;
	}

	/**
	 * Each start creates a new thread; its run state goes only forward, so a stopped thread never
	 * restarts.
	 */
	private class DisplayThread extends Thread{
		private Handler handler;
		// 0 idle, 1 running, 2 stopped
		private AtomicInteger runState = new AtomicInteger(0);
		private String ip;
		private DeviceInfo device;
		private int width = 1366;
		private int height = 768;
		private MediaQueue payLoadList;
		private SoftDecoderWrapper threadDecoder;

		
		/**
		 * Takes the view's current decoder, so startDecoding must run before this constructor. It
		 * also replaces the shared input-index queue, discarding indices left from an earlier
		 * codec.
		 */
		public DisplayThread(Surface surface, DeviceInfo deviceInfo, Handler messageHandler){
			device = deviceInfo;
			handler = messageHandler;
			ip = device.ip;
			threadDecoder = MixScreenVideoView.this.decoder;
			width = 1920;
			height = 1080;

			if(width<10 || height<10){
				width = 1920;
				height = 1080;
			}
			
			MixScreenVideoView.this.availableInputs = new ArrayBlockingQueue<>(5);
		}
		
		/**
		 * The loops notice this at their next state check, after their current poll or wait
		 * returns.
		 */
		public void requestStop(){
			runState.set(2);
		}
		
		/**
		 * The compare-and-set skips decoding when a stop came before the thread ran, but the
		 * release below still happens. The finally block marks the codec released even if a
		 * release call throws, which ends the wait in onSurfaceTextureDestroyed.
		 */
		@SuppressLint("WrongConstant")
		@Override
		public void run() {
			super.run();
			
			Thread currentThread = Thread.currentThread();
			
			if(width<10 || height<10){
				width = 1920;
				height = 1080;
			}
			try {
				if(runState.compareAndSet(0, 1)){
					if(nativeDecoder) {
                        // No MediaCodec set codecState on this path, so it is marked running here
                        // to let stopDisplayThread move it to stopping.
                        codecState.set(2);
						runNativeLoop();
                    } else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP && supportsAsync()) {
						runAsyncLoop();
					}else{
						runSyncLoop();
					}
				}

				runState.set(2);

                if(nativeDecoder) {
                    if (null != threadDecoder) {
                        threadDecoder.releaseDecoder();
                    }
					// Clears the view's field only if it still points at this thread's decoder, so
					// a decoder opened for a newer start is kept.
					if (decoder == threadDecoder) {
						decoder=null;
					}
                } else if (null != codec) {
					codec.stop();
					codec.release();
					codec = null;
				}
			}finally{
				codecState.set(4);
			}

		}


        /**
         * Leaves when stopped, interrupted or the surface is gone. A missing payload queue ends
         * the loop at once.
         */
        private void runNativeLoop() {
            Thread currentThread = Thread.currentThread();
            if(width<10 || height<10){
                width=1920;
                height=1080;
            }

            payLoadList = PayloadManager.getInstance().getPayloadList(ip);
            if( null == payLoadList){
                Debug.e("null == payLoadList: %s", ip);
                return;
            }

            try {
                while ((runState.get()==1) && !currentThread.isInterrupted() && surfaceReady) {
                    VideoFrame frame = payLoadList.poll(100);
                    if(null!=frame) {
                        if((runState.get()==1)) {
                            if(surfaceReady) {
                                // Byte 4 follows a 4-byte start code; its low five bits give the
                                // NAL type, so 0x67 & 0x1f = 7 marks an SPS.
                                if ((frame.data[4] & 0x1f) == 7) {
                                    //got sps stream, need update view
                                    int[] sizeData = new int[2];
                                    SpsParser.parseSPS(frame.data, sizeData);
                                    // Sizes of 10 or less from the parser are ignored, so the
                                    // stored size stays.
                                    if (sizeData[0] > 10 && sizeData[1] > 10) {
                                        Message msg = handler.obtainMessage(1);
                                        msg.arg1 = sizeData[0];
                                        msg.arg2 = sizeData[1];
                                        msg.what = 1;
                                        handler.sendMessage(msg);
                                    }
                                } else {
                                    byte v = frame.data[4];
                                }
                                // The SPS frame itself is also passed to the decoder.
                                threadDecoder.decodeStream(frame.data, 0, frame.length);

                                frame.release(false);
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            Debug.e("[video] display thread exist. ip=%s, thread id=%d", ip, Thread.currentThread().getId());
        }

		
		/**
		 * Copies each frame into a codec input buffer whose index comes from the async callback.
		 * frameCounter is used as the presentation time in microseconds; it rises before each
		 * queue, so the first frame gets 2.
		 */
		@SuppressLint("WrongConstant")
		private void runAsyncLoop() {
			payLoadList = PayloadManager.getInstance().getPayloadList(ip);
			if(null == payLoadList){
				Debug.e("null == payLoadList: %s", ip);
				return;
			}
			
			int frameCounter = 1;

			while((runState.get()==1)){
				VideoFrame frame = payLoadList.poll(100);
				if(null!=frame) {
					if(frame.data!=null&&frame.data.length>0&&(runState.get()==1)){
						if((frame.data[4] & 0x1f) == 7){
							//got sps stream, need update view
							int[] sizeData = new int[2];
							SpsParser.parseSPS(frame.data, sizeData);
							if (sizeData[0] > 10 && sizeData[1] > 10) {
								Message msg = handler.obtainMessage(1);
								msg.arg1 = sizeData[0];
								msg.arg2 = sizeData[1];
								msg.what = 1;
								handler.sendMessage(msg);
							}
						}


						frameCounter++;

						try {
							int index = -1;
							// Waits in 100 ms slices so a stop request ends the wait; if stopped,
							// the index stays -1 and the frame is only released.
							while(runState.get()==1 && index==-1){
								Integer integer = availableInputs.poll(100, TimeUnit.MILLISECONDS);
								if(null!=integer) {
									index = integer;
								}
							}
							if(index>=0) {
								ByteBuffer buffer = codec.getInputBuffer(index);
								buffer.rewind();
								buffer.put(frame.data, 0, frame.length);
								codec.queueInputBuffer(index, 0, frame.length, frameCounter, 0);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						frame.release(false);
					}
				}
			}
			// Drops frames still queued for this ip when the loop ends.
			payLoadList.clear();

		}

		/**
		 * The pre-Lollipop path: it feeds input through dequeueInputBuffer and then renders every
		 * ready output on the same thread.
		 */
		private void runSyncLoop() {
			Thread currentThread = Thread.currentThread();
			if(width<10 || height<10){
				width=1920;
				height=1080;
			}
			payLoadList = PayloadManager.getInstance().getPayloadList(ip);
			if(null == payLoadList){
				Debug.e("null == payLoadList: %s", ip);
				return;
			}else{
				Debug.v("%s return payload="+payLoadList, ip);
			}
			
			int frameCounter = 1;
			try {
				decodeLoop:
				while ((runState.get()==1) && !currentThread.isInterrupted()) {
					VideoFrame frame = payLoadList.poll(100);
					if(null!=frame) {
						if((runState.get()==1)){
							if((frame.data[4] & 0x1f) == 7){
								//got sps stream, need update view
								int[] sizeData = new int[2];
								SpsParser.parseSPS(frame.data, sizeData);
								Debug.v("%s got sps and pps type=7, width=%d, height=%d",ip, sizeData[0], sizeData[1]);
								if (sizeData[0] > 10 && sizeData[1] > 10) {
									Message msg = handler.obtainMessage(1);
									msg.arg1 = sizeData[0];
									msg.arg2 = sizeData[1];
									msg.what = 1;
									handler.sendMessage(msg);
								}
							}else{
								byte v = frame.data[4];
							}


							long startTime = System.currentTimeMillis();

							int index = 0;
							// wait for a free input buffer while running
							while(runState.get()==1){
								// The timeout is in microseconds (200 µs), and the thread sleeps
								// 20 ms between failed tries.
								index = codec.dequeueInputBuffer(200);
								if(index>=0)
									break;
								Thread.sleep(20);
							}
							// A stop while waiting leaves the outer loop directly, before the
							// frame is queued or released.
							if(runState.get()!=1)
								break decodeLoop;
	
							if(index>=0){
								ByteBuffer b = inputBuffers[index];
								b.clear();
								b.put(frame.data);
								codec.queueInputBuffer(index,0,frame.length,frameCounter,0);
								frameCounter++;
							}else{
								Debug.d("dequeueInputBuffer error:%s", ip);
							}
							
							frame.release(false);
	
							MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
							// A timeout of 0 polls without blocking, so one frame in can render
							// several ready outputs or none.
							int outputBufferIndex = codec.dequeueOutputBuffer(info, 0);
							
							while(outputBufferIndex>=0&&surfaceReady) {
								ByteBuffer buffer  = outputBuffers[outputBufferIndex];
								codec.releaseOutputBuffer(outputBufferIndex, true);

								outputBufferIndex = codec.dequeueOutputBuffer(info,0);
							} 
							
							if (surfaceReady) {
								// After the drain, a negative index may be a status code;
								// buffers-changed refreshes the cached output array.
								if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
									outputBuffers = codec.getOutputBuffers();
									Debug.d("outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED");
								} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
									Debug.d("outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED");
								}
							}
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			Debug.e("[video] display thread exist. ip=%s, thread id=%d",  ip, Thread.currentThread().getId());
		}
	}
}
