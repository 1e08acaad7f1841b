/*
 * Runs a screen share from this device to a remote receiver as a bound Android service. A
 * MediaProjection feeds a virtual display. Its frames reach an H.264 MediaCodec encoder, either
 * straight through the encoder's input surface or through an EglRender pass. The encoded buffers
 * then move through a five-slot queue to a sender thread, which frames them and writes them to a
 * TCP socket. ControlChannel drives connecting, authentication and share start and stop through
 * listener callbacks, while RequestEvent and CommandEvent posts on the EventBus carry settings and
 * the display size out. The one socket field mSocket is shared by the stream sender, the camera
 * sender and MirrorThread, which reads framed media the other way and hands it to PayloadManager.
 * A Bluetooth part finds, bonds and connects a stored A2DP device.
 */
package com.rennovex.andisplay.android.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.andisplay.R;
import com.rennovex.andisplay.android.FloatBox;
import com.rennovex.andisplay.android.ShareScreenActivity;
import com.rennovex.andisplay.android.ShareShadowActivity;
import com.rennovex.andisplay.android.events.CommandEvent;
import com.rennovex.andisplay.android.events.RequestEvent;
import com.rennovex.andisplay.android.mark.FloatMark;
import com.rennovex.andisplay.android.touchremotecontrol.client.TouchRemoteClientServiceProxy;
import com.rennovex.andisplay.android.util.AppConfig;
import com.rennovex.andisplay.android.utils.BaseThread;
import com.rennovex.andisplay.android.utils.NetUtils;
import com.rennovex.andisplay.android.utils.PrefUtils;
import com.rennovex.andisplay.render.EglRender;
import com.rennovex.andisplay.payload.PayloadManager;
import com.rennovex.andisplay.utils.ByteUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;

import org.greenrobot.eventbus.EventBus;

import ru.noties.debug.Debug;
import unnamed.BufferManager;
import unnamed.VideoFrame;

public class ShareScreenService extends Service {
	/**
	 * The four channels are built in onCreate. startShareScreen and handleRequestShareScreen open
	 * them together on a status of 1, and stopShareScreen closes them together.
	 */
	private VideoChannel mVideoChannel;
	private AudioChannel mAudioChannel;
	private TouchChannel mTouchChannel;
	private ControlChannel mControlChannel;

	private ServiceHandler mServiceHandler;
	
	private static final String TAG = "ShareScreenService";

	/**
	 * mCurrentState changes only through fireOnShareScreenStateChanged. It reads NONE until the
	 * first change, and TIME_OUT comes only from the ControlChannel timeout callback.
	 */
	public enum ShareState {
		NONE, CONNECTING, CONNECTED, SHARING, TIME_OUT
	}

	public interface ShareScreenListener {
		void onStateChanged(ShareState state);
	}

	/**
	 * This is a plain ArrayList, so adding the same listener twice makes it hear each change
	 * twice. Removal takes out only the first match.
	 */
	private ArrayList<ShareScreenListener> mShareScreenListeners = new ArrayList<>();
	private ShareState mCurrentState = ShareState.NONE;

	private MediaProjection mMpj;
	private MediaProjectionManager mMpmngr;
	private MediaCodec mMediaCodec;

	private Surface mSurface;

	private int windowWidth;
	private int windowHeight;
	private int screenDensity;
	private WindowManager wm;
	
	private VideoEncodeThread mVideoThread;
	private CameraSendThread mSendCameraStreamThread;


	private MirrorThread mMirrorThread;
	private String mRemoteAddress;
	/**
	 * Holds the last SPS or PPS buffer that StreamSendThread saw. It is written in front of every
	 * later IDR buffer, so each key frame on the wire carries its own decoder set-up. It stays
	 * null until the encoder emits one.
	 */
	private byte[] mPpsSps;

	private Notification mNotify;
	private NotificationManager mNotificationManager;
	public boolean isPlay = false;

	/**
	 * Has room for five buffers. writeCameraData blocks its caller while five buffers wait for
	 * CameraSendThread to take them.
	 */
	private ArrayBlockingQueue<byte[]> mCameraBufferIndexQueue = new ArrayBlockingQueue<>(5); //Camera Data Queue
	/**
	 * Created in onCreate with room for five. encodeOutput blocks on put when it is full, so a
	 * slow socket write slows the draining of the encoder rather than letting memory grow.
	 */
	private ArrayBlockingQueue<byte[]> mBufferIndexQueue; //Video Data Queue

	/**
	 * Cleared before the encoder is torn down during a rebuild, so that a render-thread call to
	 * encodeOutput returns at once instead of touching a released codec. It is set again only
	 * after the new codec has started.
	 */
	private boolean mIsMediaCodecRun = false;

	/**
	 * Read from preferences once, when the service object is built. It sets the EglRender frame
	 * rate everywhere, but only setRequestParamAndUpdate also puts it in KEY_FRAME_RATE;
	 * configureMedia and onConfigurationChanged put a fixed 30 there.
	 */
	private int mReqFrame = PrefUtils.getFrameRate();

	/**
	 * When true, and mReqResolution is non-zero and the solution mode is not 1, getDisplaySize
	 * takes a fixed size from mReqResolution: 3 gives 848x480, 4 gives 1280x720 and 5 gives
	 * 1920x1080, each swapped for portrait when fill-height applies. The default of 4 therefore
	 * means 1280x720.
	 */
	private boolean mIsForeScreen = false;
	private int mReqResolution = 4;

	private SharedPreferences mPreferences;
	private VirtualDisplay mVirtualDisplay;

	/**
	 * Picks which sender handleRequestShareScreen starts on a status of 1: true starts
	 * CameraSendThread, false starts the screen VideoEncodeThread.
	 */
	private boolean mReqCamera = false;

	public static final int SHARE_SCREEN_NOTIFICATION = 200;
	/**
	 * Exclusive upper bound on the frame length that MirrorThread accepts from the socket. Larger
	 * lengths end the receive loop.
	 */
	private static final int MAX_BUF_SIZE = 2097112;
	/**
	 * Connected lazily by whichever of MirrorThread, StreamSendThread or CameraSendThread runs
	 * first, to port 11104 with a 5-second timeout. The others then reuse it.
	 */
	private Socket mSocket;
	private boolean running;

	public void setMediaProject(MediaProjection mMpj) {
		this.mMpj = mMpj;
	}

	/**
	 * Recomputes and posts the display size on every call, but builds the codec only when none
	 * exists, so a second call during a share leaves the running encoder at its old size.
	 * createInputSurface has to come after configure and before start, as MediaCodec requires. An
	 * EglRender is then built on that surface for device types other than 1.
	 */
	@TargetApi(18)
	private void configureMedia() {
		Debug.d("windowWidth:"+windowWidth+",windowHeight:"+windowHeight);
		getDisplaySize();
		sendDisplaySize();
		MediaFormat mformat = MediaFormat.createVideoFormat("video/avc", windowWidth, windowHeight);
		mformat.setInteger(MediaFormat.KEY_BIT_RATE, 4000000);
		mformat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
		mformat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		mformat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
		if(mMediaCodec==null) {
			try {
				mMediaCodec = MediaCodec.createEncoderByType("video/avc");
			} catch (IOException e) {
				e.printStackTrace();
			}
			mMediaCodec.configure(mformat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mSurface = mMediaCodec.createInputSurface();
			// On device type 1 there is no renderer, and startVirtualDisplay points the virtual
			// display straight at mSurface.
			if(AppConfig.getDeviceType()!=1){
				eglRender = new EglRender(mSurface,windowWidth,windowHeight,mReqFrame);				
			}
			mMediaCodec.start();
			mIsMediaCodecRun = true;			
		}
	}


    /**
     * Null on device type 1. It is replaced on every encoder rebuild and nulled by
     * VideoEncodeThread.stopThread, so code reading it must not assume a share is running.
     */
    EglRender eglRender;
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Debug.d("onConfigurationChanged:"+newConfig.toString());
		if(PrefUtils.getFillHeightOption()&&DisplayApplication.isCompatible){
			if(mVideoThread!=null){
				getDisplaySize();
				sendDisplaySize();
				
				// Clearing this first makes the render thread's encodeOutput calls return early
				// while the codec below is flushed, stopped and released.
				mIsMediaCodecRun = false;
				// stop media sender
				mMediaCodec.flush();
				mMediaCodec.stop();
				mMediaCodec.release();
				mMediaCodec = null;
				// The old renderer is released and its listener dropped, so its loop stops calling
				// into the codec that is about to be replaced.
				if(AppConfig.getDeviceType()!=1){
					eglRender.release();
					eglRender.setListener(null);
					eglRender = null;
				}
				// stop capture
				if (mSurface != null)
					mSurface.release();
				if (mVirtualDisplay != null) {
					mVirtualDisplay.release();
					mVirtualDisplay = null;
				}
				// Uses the same format as configureMedia, with a fixed 30 frames per second and a
				// key-frame interval of 10 seconds, at the newly computed size.
				MediaFormat mformat = MediaFormat.createVideoFormat("video/avc", windowWidth, windowHeight);
				mformat.setInteger(MediaFormat.KEY_BIT_RATE, 4000000);
				mformat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
				mformat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
				mformat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);

				try {
					mMediaCodec = MediaCodec.createEncoderByType("video/avc");
				} catch (IOException e) {
					e.printStackTrace();
				}
				mMediaCodec.configure(mformat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				mSurface = mMediaCodec.createInputSurface();
				if(AppConfig.getDeviceType()!=1){
					eglRender = new EglRender(mSurface, windowWidth, windowHeight, mReqFrame);
				}
				// The virtual display is attached before the codec starts. For device types other
				// than 1 it draws into the new renderer's input surface, which is why the renderer
				// must be built first.
				startVirtualDisplay();
				
				mMediaCodec.start();
				if(AppConfig.getDeviceType()!=1){							
					// The VideoEncodeThread is still blocked in the old renderer's loop or has
					// left it, so a fresh thread runs the new loop. Each available frame drains
					// one encoder output through mVideoThread.encodeOutput, and a RuntimeException
					// that ends the loop is only logged.
					new Thread(){
						@Override
						public void run() {
							super.run();
							eglRender.setListener(new EglRender.EglRenderListener() {
								@Override
								public void onCutScreen(Bitmap bitmap) {
									Debug.d("==onCutScreen==");
									saveBitmap(bitmap,"/mnt/sdcard/Downloads/cutscreen_"+System.currentTimeMillis()+".png");
								}
								@Override
								public void onFrameAvailable() {
									mVideoThread.encodeOutput();
								}
							});
						try {
								eglRender.runRenderLoop();
							} catch (RuntimeException e) {
								Debug.v("==RuntimeException==");
							}
						}
					}.start();
				}
				mIsMediaCodecRun = true;
					
			}		
		}else{
			getDisplaySize();
			sendDisplaySize();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();		
		mBufferIndexQueue = new ArrayBlockingQueue<>(5);
		mMpmngr = (MediaProjectionManager) getApplicationContext().getSystemService(MEDIA_PROJECTION_SERVICE);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		initControlChannel();
		initTouchChannel();
		mAudioChannel = new AudioChannel();
		mVideoChannel = new VideoChannel();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		registerReceiver(blReceiver, filter);
		if(AppConfig.getDeviceType()!=1){
			floatBox = new FloatBox(this);
			floatMark = new FloatMark(this);			
		}
		// stopShareScreen posts an empty message here, which moves the float-view hiding onto the
		// main thread whatever thread stopped the share.
		Looper mServiceLooper = getMainLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(blReceiver);
		hideFloatIcon();
	}

	private FloatBox floatBox;
	private FloatMark floatMark;



	private ShareScreenService.LocalBinder mBinder = new ShareScreenService.LocalBinder();

	/**
	 * Works only for clients in the same process: getService returns the live service instance
	 * itself.
	 */
	public class LocalBinder extends Binder {
		public ShareScreenService getService() {
			return ShareScreenService.this;
		}
	}


	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			int msgType = msg.what;
			Debug.d("==ServiceHandler handleMessage==");
			hideFloatIcon();
		}
	}

	/**
	 * Shared by every encodeOutput call. dequeueOutputBuffer fills in its size, which decides how
	 * many bytes are copied out.
	 */
	private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

	/**
	 * Owns the StreamSendThread that sends what it drains. It drains the encoder either in a busy
	 * loop on device type 1, or one buffer per renderer frame callback on other devices.
	 */
	private class VideoEncodeThread extends BaseThread {
		StreamSendThread sendThread;
		private boolean running = true;
		private boolean encodeEnabled = true;
		private boolean keyFrameRequested = false;

		/**
		 * Runs after each drained buffer. With the flag set on Android M or later, it asks the
		 * codec for a sync frame through setParameters. Below M the flag is cleared with no
		 * request made. Either way one forceSyncKeyFrame call gives at most one request.
		 */
		private void requestKeyFrame() {
			if(keyFrameRequested) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					Bundle b = new Bundle();
					b.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
					mMediaCodec.setParameters(b);
				}
				keyFrameRequested = false;
			}
		}

		public void setKeyFrameRequested(boolean keyFrameRequested) {
			this.keyFrameRequested = keyFrameRequested;
		}

		public void setEncodeEnabled(boolean encodeEnabled) {
			this.encodeEnabled = encodeEnabled;
		}

		/**
		 * Starts the sender thread the first time it is called. It then waits up to 10 ms (10000
		 * microseconds) for one encoded buffer. Negative indices, such as no buffer being ready or
		 * format changes, are skipped without action. The bytes are copied into a new array so
		 * that the codec buffer can be released at once, and any exception is logged and
		 * swallowed.
		 */
		public void encodeOutput() {
			if(mMediaCodec==null||!mIsMediaCodecRun)return;
			try {
				if(sendThread==null){
					sendThread = new StreamSendThread();
					sendThread.start();
				}
					
					int mOutputIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 10000);
					if (mOutputIndex >= 0) {

						ByteBuffer outputBuffer = mMediaCodec.getOutputBuffer(mOutputIndex);
						final byte[] out_data = new byte[mBufferInfo.size];
						outputBuffer.get(out_data);
						// Blocks while five buffers are queued, holding the codec buffer until
						// StreamSendThread takes one.
						mBufferIndexQueue.put(out_data);
						requestKeyFrame();
						mMediaCodec.releaseOutputBuffer(mOutputIndex, false);
					}
					
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			long lastPollTime = System.currentTimeMillis();
			// On device type 1 this spins for as long as running is true. The 10 ms dequeue wait
			// inside encodeOutput is its only pause, and with encodeEnabled false it keeps
			// spinning without draining.
			if(AppConfig.getDeviceType()==1){				
				while (running) {
					if (encodeEnabled){
						encodeOutput();
						
					}
				}				
			}else{
				// On other devices runRenderLoop blocks this thread while the renderer runs, and
				// each frame it reports drains one encoder output. The listener must be set before
				// the loop starts, or the first frames would drain nothing.
				eglRender.setListener(new EglRender.EglRenderListener() {
					@Override
					public void onCutScreen(Bitmap bitmap) {
						Debug.d("==onCutScreen==");
						saveBitmap(bitmap,"/mnt/sdcard/Downloads/cutscreen_"+System.currentTimeMillis()+".png");
					}
					@Override
					public void onFrameAvailable() {
						encodeOutput();
					}
				});
			Debug.v("");
			try {
					eglRender.runRenderLoop();
				} catch (RuntimeException e) {
					Debug.v("==RuntimeException==");
				}
				
			}
		}

		@Override
		public void stopThread() {
			super.stopThread();
			if(sendThread!=null){
				sendThread.stopThread();
				sendThread = null;       				
			}
			if (eglRender != null) {
				eglRender.release();
				eglRender = null;
			}

			running = false;
		}
	}
	
	/**
	 * Deletes any file already at the path, then writes the bitmap as a PNG. PNG is lossless, so
	 * Android ignores the quality argument of 10. Any failure is logged only.
	 */
	public void saveBitmap(Bitmap bmp,String filepath) {
		File f = new File(filepath);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bmp.compress(Bitmap.CompressFormat.PNG, 10, out);
			out.close();
			Debug.d( "----------save success-------------------");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loops until exactly len bytes sit at the start of buffer, since a socket read may return
	 * fewer. For example, a 4-byte length arriving as 3 bytes and then 1 takes two passes. End of
	 * stream (n <= 0) or an IOException returns false, and every caller treats that as the end of
	 * its loop.
	 */
	private boolean readBuffer(InputStream inputStream, byte[] buffer, int len) {
		int read = 0;
		while (read < len) {
			try {
				int n = inputStream.read(buffer, read, len - read);
				if (n <= 0) {
					Debug.e("Read data error (" + mRemoteAddress + ":" + 11107 + ")");
					return false;
				}
				read += n;
			} catch (IOException e1) {
				Debug.e("Recv data error for " + mRemoteAddress + ":" + 11107);
				return false;
			}
		}
		return true;
	}


	/**
	 * Reads framed media from the shared socket and dispatches each frame to PayloadManager. Each
	 * frame has a 4-byte big-endian length L that counts every byte after it. Then come five
	 * 4-byte timestamps, a 4-byte payload type, and L - 24 bytes of payload, the same layout the
	 * send threads write.
	 */
	private class MirrorThread extends BaseThread {
		private boolean receiving = true;

		int timestampPing = 0;
		int timestampBeforeCapture = 0;
		int timestampCapture = 0;
		int timestampEncode = 0;
		int timestampSend = 0;
		InputStream inputStream = null;
		byte[] headerBuffer = new byte[1024];

		public void setReceiving(boolean receiving) {
			this.receiving = receiving;
		}

		boolean connected;

		/**
		 * Closing the shared socket makes a read blocked on it throw, which breaks the loop
		 * through the catch. Clearing connected ends it otherwise. mSocket itself is nulled only
		 * by stopConnection.
		 */
		@Override
		public void stopThread() {
			super.stopThread();
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			receiving = false;
			connected = false;
		}
		/**
		 * A pool of three reusable frames. Frames go to PayloadManager.dispatch and are obtained
		 * again for each new frame.
		 */
		private BufferManager frameBufferPool = new BufferManager(3);
		@Override
		public void run() {
			try {
				Debug.d("MirrorThread start~~");
				// Connects the shared socket only when no other thread has done so yet. If the
				// connection fails, the thread ends without reading.
				if (mSocket == null) {
					mSocket = new Socket();
					InetSocketAddress sockaddress = new InetSocketAddress(mRemoteAddress, 11104);
					Debug.d("MirrorThread setupSocket~~" + mRemoteAddress + ",port:" + 11104);
					mSocket.connect(sockaddress, 5000);
					mSocket.setKeepAlive(true);
				}
				inputStream = mSocket.getInputStream();
				connected = true;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

			// While receiving is false the loop waits in 10 ms steps without reading, and incoming
			// data waits in the socket until receiving is set again. stopThread ends the loop.
			while (connected) {
				if (!receiving) {
					SystemClock.sleep(10);
					continue;
				}
				Debug.v("ready to receive data:%s:%d", mRemoteAddress, 11107);
				int avLength;
				try {
					if (!readBuffer(inputStream, headerBuffer, 4)) {
						Debug.d("Can not read av len for " + mRemoteAddress + ":" + 11107);
						break;
					}
					avLength = ByteUtil.bytes2int32Be(headerBuffer);
					Debug.d("av length =" + avLength + ":" + mRemoteAddress + ":" + 11107);

					// Example: L = 1024 passes the check. Subtracting the 20 timestamp bytes and
					// the 4 payload-type bytes leaves 1000 payload bytes. Any L below 24 would
					// leave a negative payload size, so it ends the loop here instead.
					if (avLength >= 24 && avLength < MAX_BUF_SIZE) {
						Debug.d("Jason going to read video ping time:" + mRemoteAddress);
						if (!readBuffer(inputStream, headerBuffer, 4)) {
							break;
						}
						timestampPing = ByteUtil.bytes2int32Be(headerBuffer);
						Debug.v("Jason timestampPing=%d, going to read video before capture time:" + mRemoteAddress, timestampPing);
						if (!readBuffer(inputStream, headerBuffer, 4)) {
							break;
						}
						timestampBeforeCapture = ByteUtil.bytes2int32Be(headerBuffer);

						Debug.v("Jason timestampBeforeCapture=%d, going to read video capture time:" + mRemoteAddress, timestampBeforeCapture);
						if (!readBuffer(inputStream, headerBuffer, 4)) {
							break;
						}
						timestampCapture = ByteUtil.bytes2int32Be(headerBuffer);
						Debug.v("Jason timestampCapture=%d, going to read video encode time:" + mRemoteAddress, timestampCapture);
						if (!readBuffer(inputStream, headerBuffer, 4)) {
							break;
						}
						timestampEncode = ByteUtil.bytes2int32Be(headerBuffer);
						Debug.v("Jason timestampEncode=%d, going to read video send time:" + mRemoteAddress, timestampEncode);
						if (!readBuffer(inputStream, headerBuffer, 4)) {
							break;
						}
						timestampSend = ByteUtil.bytes2int32Be(headerBuffer);
						Debug.v("Jason timestampSend=%d, receive video timestamp data:" + mRemoteAddress, timestampSend);

						avLength -= 20;

						if (!readBuffer(inputStream, headerBuffer, 4)) {
							break;
						}
						avLength -= 4;
						int payloadType = ByteUtil.bytes2int32Be(headerBuffer);
						VideoFrame msData;
						long lastCurrentTime = System.currentTimeMillis();

						// Asks the pool for a frame of avLength + 16 bytes to hold the payload.
						msData = frameBufferPool.obtain(avLength + 16);
						// Retries every 10 ms while the pool has nothing free. Once more than 50
						// ms have passed since the first try, it clears the pool and takes a frame
						// from it. An exception here leaves the loop with msData possibly still
						// null, and the null check below then ends the thread.
						while (msData == null) {
							try {
								Thread.sleep(10);
								msData = frameBufferPool.obtain(avLength + 16);
								if (System.currentTimeMillis() <= lastCurrentTime + 50) {
									continue;
								}
								// waited too long: force clean the buffers and get an empty one
								frameBufferPool.clear();
								msData = frameBufferPool.obtain(avLength + 16);
							} catch (Exception e) {
								e.printStackTrace();
								Debug.e("Jason got exception e=" + e.toString());
							}
							break;
						}

						Debug.d("Jason", "wait empty buffer:" + (System.currentTimeMillis() - lastCurrentTime));

						if (msData == null) {
							Debug.e("Jason msData is null.:" + 11107);
							break;
						}

						Debug.v("Jason get the msData, going to read the content");
						// The payload is read straight into the pooled frame's data array, with no
						// extra copy.
						boolean isSuccessful = readBuffer(inputStream, msData.data, avLength);

						if (!isSuccessful) {
							break;
						}
						msData.payloadType = payloadType;
						msData.mediaType = 15;
						msData.length = avLength;
						msData.address = mRemoteAddress;

						msData.timestampBeforeCapture = timestampBeforeCapture;
						msData.timestampCapture = timestampCapture;
						msData.timestampEncode = timestampEncode;
						msData.timestampSend = timestampSend;
						msData.receiveTime = System.currentTimeMillis();
						msData.timestampPing = timestampPing;
						Debug.v("Jason going to fire onReceiveMediaData." + msData.length);
						// The frame is passed on with its sizes, timestamps, receive time and
						// sender address filled in. This thread does not touch it again.
						PayloadManager.getInstance().dispatch(msData);

					} else {
						Debug.d("av data length error, length=" + avLength + ", for " + mRemoteAddress + ":" + 11107);
						break;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					break;
				}
			}
		}
	}

	/**
	 * Sends camera H.264 buffers that writeCameraData queues, using the same 28-byte framing as
	 * StreamSendThread. It keeps its own SPS/PPS copy, separate from mPpsSps.
	 */
	private class CameraSendThread extends BaseThread {
		OutputStream outputStream = null;
		byte[] header = new byte[28];

		private byte[] spsPpsData;

		public void writeData(byte[] sendData) throws IOException {
			Debug.d("camera sendData:" + sendData.length);
			outputStream.write(sendData);
		}

		@Override
		public void stopThread() {
			super.stopThread();
		}

		@Override
		public void run() {
			super.run();
			try {
				if (mSocket == null) {
					mSocket = new Socket();
					InetSocketAddress sockaddress = new InetSocketAddress(mRemoteAddress, 11104);
					mSocket.connect(sockaddress, 5000);
					mSocket.setKeepAlive(true);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				outputStream = mSocket.getOutputStream();
			} catch (IOException e) {
				// The socket did not connect: the thread ends, as MirrorThread does.
				e.printStackTrace();
				return;
			}
			while (isRunning()) {
				try {
					byte[] out_data = mCameraBufferIndexQueue.take();
					// Takes the NAL unit type from the low five bits of byte 4, the first byte
					// after a 4-byte start code. In H.264, type 7 is SPS, 8 is PPS and 5 is an IDR
					// slice.
					int flag = out_data[4] & 0x1f;

					byte[] iframeData;
					if (flag == 7 || flag == 8) { // SPS PPS
						spsPpsData = out_data;
						iframeData = out_data;
					} else if (flag == 5) {
						// Example: a stored 30-byte SPS/PPS buffer and a 5000-byte IDR buffer
						// become one 5030-byte payload. Before any SPS/PPS has arrived, the IDR
						// goes out alone.
						if (spsPpsData != null) {
							byte[] s = new byte[spsPpsData.length + out_data.length];
							System.arraycopy(spsPpsData, 0, s, 0, spsPpsData.length);
							System.arraycopy(out_data, 0, s, spsPpsData.length, out_data.length);
							iframeData = s;
						} else {
							iframeData = out_data;
						}
					} else {
						iframeData = out_data;
					}

					Log.e("camera out_data", "length:" + iframeData.length);

					// The length counts the 24 header bytes after the length field itself: six
					// 4-byte words at offsets 4 to 24, all zero here. A 1000-byte payload gives a
					// length of 1024 and 1028 bytes on the wire, which MirrorThread's parsing of
					// the same layout also expects.
					int mediaDataLen = iframeData.length + 24;
					ByteUtil.int2BytesBe(mediaDataLen, header, 0);

					int pingTime = 0;
					ByteUtil.int2BytesBe(pingTime, header, 4);

					ByteUtil.int2BytesBe(0, header, 8);

					ByteUtil.int2BytesBe(0, header, 12);

					ByteUtil.int2BytesBe(0, header, 16);

					ByteUtil.int2BytesBe(0, header, 20);

					ByteUtil.int2BytesBe(0, header, 24);

					byte[] sendData = new byte[header.length + iframeData.length];
					System.arraycopy(header, 0, sendData, 0, header.length);
					System.arraycopy(iframeData, 0, sendData, header.length, iframeData.length);

					Debug.d("camera iframeData:" + sendData.length);
					try {
						long start = System.currentTimeMillis();
						// A failed write is logged and the buffer is dropped. The loop goes on
						// with the next queued buffer on the same stream.
						writeData(sendData);

						long total = System.currentTimeMillis() - start;
						Debug.d("camera write total Time:" + total);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public boolean isRunning() {
			return super.isRunning();
		}
	}

	/**
	 * Takes encoded screen buffers from mBufferIndexQueue, puts mPpsSps in front of each IDR, adds
	 * the 28-byte header and writes the result to the shared socket, until stopThread clears
	 * isRunning.
	 */
	private class StreamSendThread extends BaseThread {
		OutputStream outputStream = null;
		public void writeData(byte[] sendData)
				throws IOException {
			Debug.d("sendData:" + sendData.length);
			outputStream.write(sendData);
		}

		@Override
		public void stopThread() {
			super.stopThread();
		}

		@Override
		public void run() {
			super.run();
			// Connects the shared socket only if MirrorThread or the camera sender has not already
			// done so.
			try {
				if (mSocket == null) {
					mSocket = new Socket();
					InetSocketAddress sockaddress = new InetSocketAddress(mRemoteAddress, 11104);
					mSocket.connect(sockaddress, 5000);
					mSocket.setKeepAlive(true);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				outputStream = mSocket.getOutputStream();
			} catch (IOException e) {
				// The socket did not connect: the thread ends, as MirrorThread does.
				e.printStackTrace();
				return;
			}
			while (isRunning()) {
				byte[] header = new byte[28];
				try {
					// Blocks until encodeOutput queues a buffer. An interrupt is logged, and the
					// loop checks isRunning again.
					byte[] out_data = mBufferIndexQueue.take();
					int flag = out_data[4] &0x1f;

					byte[] iframeData;
					if (flag == 7 || flag == 8) { // SPS PPS
						mPpsSps = out_data;
						iframeData = out_data;
					} else if (flag == 5) {
						if(mPpsSps!=null){
							byte[] s = new byte[mPpsSps.length + out_data.length];
							System.arraycopy(mPpsSps, 0, s, 0, mPpsSps.length);
							System.arraycopy(out_data, 0, s, mPpsSps.length, out_data.length);
							iframeData = s;
						}else{
							iframeData = out_data;
						}
					} else {
						iframeData = out_data;
					}
					
					int mediaDataLen = iframeData.length + 24;
					ByteUtil.int2BytesBe(mediaDataLen, header, 0);

					int pingTime = 0;
					ByteUtil.int2BytesBe(pingTime, header, 4);

					ByteUtil.int2BytesBe(0, header, 8);

					ByteUtil.int2BytesBe(0, header, 12);

					ByteUtil.int2BytesBe(0, header, 16);

					ByteUtil.int2BytesBe(0, header, 20);

					ByteUtil.int2BytesBe(0, header, 24);

					byte[] sendData = new byte[header.length+iframeData.length];
					System.arraycopy(header, 0, sendData, 0, header.length);
					System.arraycopy(iframeData, 0, sendData, header.length, iframeData.length);
					
					try {
						long start = System.currentTimeMillis();
						writeData(sendData);
						
						long total = System.currentTimeMillis() - start;
						Debug.d("write total Time:" + total);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public boolean isRunning() {
			return super.isRunning();
		}
	}



	/**
	 * Uses the real screen size in pixels, including system bars. Branches that match no mode or
	 * resolution value leave windowWidth and windowHeight as they were, for example the values
	 * setConfig stored. Example: a 1080x2340 portrait screen in mode 1 with fill-height gives 720
	 * by 2340*720/1080 = 1560.
	 */
	private void getDisplaySize(){
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getRealMetrics(metrics);
		int screenWidth = metrics.widthPixels; 
		int screenHeight = metrics.heightPixels; 

		Debug.d("onConfigurationChanged:screenWidth:"+screenWidth+"screenHeight:"+screenHeight);
		// A forced size applies only when a screen request set mIsForeScreen, chose a non-zero
		// resolution, and the solution mode is not 1. Mode 1 therefore always follows the real
		// screen's aspect ratio.
		if(mIsForeScreen&&mReqResolution!=0&&PrefUtils.getSolutionMode()!=1){
			if(mReqResolution==3){
				if(PrefUtils.getFillHeightOption()&&DisplayApplication.isCompatible){
					if(screenHeight>screenWidth){		
						windowWidth = 480;
						windowHeight = 848;
					}else{
						windowWidth = 848;
						windowHeight = 480;
					}
				}else{
					windowWidth = 848;
					windowHeight = 480;
				}
			}
			if(mReqResolution==4){
				if(PrefUtils.getFillHeightOption()&&DisplayApplication.isCompatible){
					if(screenHeight>screenWidth){		
						windowWidth = 720;
						windowHeight = 1280;
					}else{
						windowWidth = 1280;
						windowHeight = 720;
					}
				}else{
					windowWidth = 1280;
					windowHeight = 720;
				}
			}
			if(mReqResolution==5){
				if(PrefUtils.getFillHeightOption()&&DisplayApplication.isCompatible){
					if(screenHeight>screenWidth){		
						windowWidth = 1080;
						windowHeight = 1920;
					}else{
						windowWidth = 1920;
						windowHeight = 1080;
					}
				}else{
					windowWidth = 1920;
					windowHeight = 1080;
				}
			}
			Debug.d("Forcescreen:screenWidth:"+windowWidth+"screenHeight:"+windowHeight);
			return;
		}else{					
			// With fill-height on and the device compatible, the encoded frame follows the
			// screen's orientation, so portrait screens get a tall size.
			if(PrefUtils.getFillHeightOption()&&DisplayApplication.isCompatible){
				if(PrefUtils.getSolutionMode()==1080){		
					if(screenHeight>screenWidth){					
						windowWidth = 1080;
						windowHeight = 1920;
					}else{
						windowWidth = 1920;
						windowHeight = 1080;
					}
				}else if(PrefUtils.getSolutionMode()==720){
					if(screenHeight>screenWidth){			
						windowWidth = 720;
						windowHeight = 1280;
					}else{
						windowWidth = 1280;
						windowHeight = 720;
					}
				}else if(PrefUtils.getSolutionMode()==1){
					if(screenHeight>screenWidth){		
						windowWidth = 720;
						windowHeight = screenHeight*windowWidth/screenWidth;
					}else{
						windowWidth = screenWidth*720/screenHeight;
						windowHeight = 720;
					}
				}
			}else{
				// Without fill-height the size is always landscape. In mode 1, a 1080x2340 screen
				// gives 2340*720/1080 = 1560 by 720 in either orientation, since both branches put
				// the longer side over the shorter one.
				if(PrefUtils.getSolutionMode()==1080){
					windowWidth = 1920;
					windowHeight = 1080;
				}else if(PrefUtils.getSolutionMode()==720){
					windowWidth = 1280;
					windowHeight = 720;
				}else if(PrefUtils.getSolutionMode()==1){
					if(screenHeight>screenWidth){		
						windowWidth = screenHeight*720/screenWidth;
						windowHeight = 720;
					}else{
						windowWidth = screenWidth*720/screenHeight;
						windowHeight = 720;
					}
				}
			}
			
			Debug.d("Forcescreen2:screenWidth:"+windowWidth+"screenHeight:"+windowHeight);
		}
	}
	
	/**
	 * The first call starts MirrorThread, and later calls only let it read again after a share
	 * paused it. Either way it then posts the mirror-share request.
	 */
	public void requestMirror() {				
		if (mMirrorThread == null) {
			mMirrorThread = new MirrorThread();
			mMirrorThread.start();
		} else {
			mMirrorThread.setReceiving(true);
		}
		sendServerMirrorShare();
	}

	@TargetApi(21)
	private void startVirtualDisplay() {
		if(mMpj==null){
			mMpj = mMpmngr.getMediaProjection(ShareShadowActivity.resultCode, ShareShadowActivity.resultIntent);
			// Android 14 takes a capture only from a projection with a callback; the share ends
			// through the service's own stop.
			mMpj.registerCallback(new MediaProjection.Callback() {}, mServiceHandler);
		}
		// Device type 1 renders straight into the encoder's input surface, while other types go
		// through the renderer's input surface.
		if(AppConfig.getDeviceType()==1){
			mVirtualDisplay = mMpj.createVirtualDisplay("record_screen", windowWidth, windowHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION | DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mSurface, null, null);
		}else{
			mVirtualDisplay = mMpj.createVirtualDisplay("record_screen", windowWidth, windowHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION | DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, eglRender.getInputSurface(), null, null);
		}
	}

	@TargetApi(19)
	private void release() {
		Debug.i(" release() ");
		if (mMediaCodec != null) {
			try {
				mMediaCodec.flush();				
				mMediaCodec.stop();
				mMediaCodec.release();
				mMediaCodec = null;
			} catch (Exception e) {
				e.printStackTrace();
				Debug.e(e.toString());
			}
		}
		if (mSurface != null) {
			mSurface.release();
		}
		if (mVirtualDisplay != null) {
			mVirtualDisplay.release();
			mVirtualDisplay = null;
		}
		if (mMpj != null) {
			mMpj.stop();
			mMpj = null;
		}
	}
	
	/**
	 * Builds a PendingIntent to an empty Intent with request code 1 and the caller's flags. The
	 * notification uses it as its first content intent.
	 */
	public PendingIntent getDefalutIntent(int flags) {
		PendingIntent contentIntent = PendingIntent.getActivity(this, 1, new Intent(), flags);
		return contentIntent;
	}

	public static final String INTENT_BUTTONID_TAG = "ButtonId";
	public static final String ACTION_BUTTON = "com.notifications.intent.action.ButtonClick";
	public static final int BUTTON_PALY_ID = 2;

	/**
	 * Builds the ongoing share notification from a custom layout, whose text and icon reflect
	 * isPlay. It posts the notification under SHARE_SCREEN_NOTIFICATION and makes the service a
	 * foreground service with the same id.
	 */
	public void displayShareScreenNotification() {
		NotificationCompat.Builder ncb = new NotificationCompat.Builder(this);

		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.layout_script_notification);
		rv.setTextViewText(R.id.noti_alice, getString(R.string.app_name));
		if (isPlay) {
			rv.setTextViewText(R.id.tvStatus, getString(R.string.mirror_toast_interrupted));
			rv.setImageViewResource(R.id.ivPaly, R.drawable.pause);
		} else {
			rv.setTextViewText(R.id.tvStatus, getString(R.string.mirror_toast_mirroring));
			rv.setImageViewResource(R.id.ivPaly, R.drawable.start);
		}
		// Notification channels exist only on Android O and later. Creating one with an id that
		// already exists does not create a second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelid = "QUICKSHARE_CHANNEL_ID";
			NotificationChannel notificationChannel = null;
			CharSequence name = "QUICKSHARE_APP";

			int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
			notificationChannel = new NotificationChannel(channelid, name, importance);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.setShowBadge(true);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(notificationChannel);
		}

	    Intent intent = new Intent(ACTION_BUTTON);
	    intent.putExtra(INTENT_BUTTONID_TAG, BUTTON_PALY_ID);

	    // Request code 2 with FLAG_UPDATE_CURRENT means repeated calls reuse one broadcast
	    // PendingIntent and refresh its extras. The extra tells the receiver which button was
	    // pressed.
	    PendingIntent pendIntent = PendingIntent.getBroadcast(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    rv.setOnClickPendingIntent(R.id.ivPaly, pendIntent);

		ncb.setContent(rv).setChannelId("QUICKSHARE_CHANNEL_ID").setContentIntent(getDefalutIntent(2)).setWhen(System.currentTimeMillis())
				.setTicker(getString(R.string.mirror_toast_startmirror)).setPriority(Notification.PRIORITY_DEFAULT).setOngoing(true)
				.setSmallIcon(R.drawable.ic_notification);
		
		mNotify = ncb.build();
		
		// This assignment replaces every flag the builder set, leaving only the ongoing flag.
		mNotify.flags = Notification.FLAG_ONGOING_EVENT;
		Intent notificationIntent = new Intent(this, ShareScreenActivity.class);
		// Replaces the builder's content intent, so a tap opens ShareScreenActivity.
		mNotify.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		mNotificationManager.notify(SHARE_SCREEN_NOTIFICATION, mNotify);
		startForeground(SHARE_SCREEN_NOTIFICATION, mNotify);
	}

	public void setPlay(boolean play) {
		isPlay = play;
	}

	/**
	 * Adds rather than replaces, despite the name. Pair each call with removeShareScreenListener.
	 */
	public void setShareScreenListener(ShareScreenListener listener) {
		mShareScreenListeners.add(listener);
	}

	public void removeShareScreenListener(ShareScreenListener listener) {
		mShareScreenListeners.remove(listener);
	}


	public ShareState getShareScreenState() {
		return mCurrentState;
	}

	/**
	 * Starts the camera sender only once. A second call while it runs has no effect.
	 */
	public void startCamera() {
		if (mSendCameraStreamThread == null) {
			mSendCameraStreamThread = new CameraSendThread();
			mSendCameraStreamThread.start();
		}
	}
	
	public void stopCamera() {
		if (mSendCameraStreamThread != null) {
			mSendCameraStreamThread.stopThread();
			mSendCameraStreamThread = null;
		}
		mReqCamera = true;
	}
	
	/**
	 * Like requestStartShareScreen, but it marks the request as a camera request, so a status of 1
	 * in handleRequestShareScreen starts CameraSendThread instead of the screen encoder.
	 */
	public void requestStartCamera() {
		configureMedia();
		syncSettings();
		mControlChannel.requestShare();		
		mReqCamera = true;
	}
	
	public void requestStartShareScreen() {
		configureMedia();
		syncSettings();
		mControlChannel.requestShare();
		mReqCamera = false;
	}
	
	/**
	 * ControlChannel.startShare decides the path. Status 1 opens the channels, starts or resumes
	 * encoding, pauses mirror receiving, attaches the virtual display and resyncs settings. Status
	 * 0 or 2 reports CONNECTED and returns that status, unless a retry is pending.
	 */
	public int startShareScreen() {
		configureMedia();
		int status = mControlChannel.startShare();
		if (status == 1) {
			mAudioChannel.open();
			mVideoChannel.open();
			mTouchChannel.open();
			fireOnShareScreenStateChanged(ShareState.SHARING);
			if (mVideoThread == null) {
				mVideoThread = new VideoEncodeThread();
				mVideoThread.start();
			} else {
				mVideoThread.setEncodeEnabled(true);
			}

			if (mMirrorThread != null) {
				mMirrorThread.setReceiving(false);
			}	
			startVirtualDisplay();
			syncSettings();
			return 1;
		} else if (status == 0) {
			// With retryShare set, it calls itself once more and clears the flag after that call
			// returns. It then falls through to the final return of 1.
			if (mControlChannel.retryShare) {
				startShareScreen();
				mControlChannel.retryShare = false;
			} else {
				fireOnShareScreenStateChanged(ShareState.CONNECTED);
				return 0;
			}
		} else if (status == 2) {
			fireOnShareScreenStateChanged(ShareState.CONNECTED);
			return 2;
		}
		return 1;
	}


	/**
	 * Does nothing unless ControlChannel agrees to stop. It then closes the channels, stops and
	 * drops the video thread, stops the camera and releases the capture pipeline. Last, it reports
	 * CONNECTED and has the main thread hide the float views.
	 */
	public void stopShareScreen() {
		if (!mControlChannel.stopShare())
			return;

		mAudioChannel.close();
		mVideoChannel.close();
		mTouchChannel.close();
		if (mVideoThread != null) {
			mVideoThread.stopThread();
			mVideoThread.setEncodeEnabled(false);
			mVideoThread = null;
		}	
		stopCamera();
		release();
		fireOnShareScreenStateChanged(ShareState.CONNECTED);
		mServiceHandler.sendEmptyMessage(1);
	}

	/**
	 * Handles the reply to requestStartShareScreen or requestStartCamera. It works like
	 * startShareScreen, but picks the sender by mReqCamera, does not resync settings, and posts a
	 * CommandEvent of type 23 whose arg1 equals the status: 1, 0 or 2.
	 */
	public int handleRequestShareScreen(int status) {

		if (status == 1) {
			mAudioChannel.open();
			mVideoChannel.open();
			mTouchChannel.open();
			fireOnShareScreenStateChanged(ShareState.SHARING);
			if(mReqCamera){
				startCamera();
			}
			else{			
				if (mVideoThread == null) {
					mVideoThread = new VideoEncodeThread();
					mVideoThread.start();
				} else {
					mVideoThread.setEncodeEnabled(true);
				}
			}
			if (mMirrorThread != null) {
				mMirrorThread.setReceiving(false);
			}
			startVirtualDisplay();
			
			CommandEvent commandEvent = new CommandEvent();
			commandEvent.type = 23;
			commandEvent.arg1 = 1;
			EventBus.getDefault().post(commandEvent);
			return 1;
		} else if (status == 0) {
			// A pending retry sends the same kind of request again, camera or screen, and then
			// clears the flag. No event is posted in that case.
			if (mControlChannel.retryShare) {
				if(mReqCamera){
					requestStartCamera();
				}else{				
					requestStartShareScreen();
				}
				mControlChannel.retryShare = false;
			} else {
				fireOnShareScreenStateChanged(ShareState.CONNECTED);
				CommandEvent commandEvent = new CommandEvent();
				commandEvent.type = 23;
				commandEvent.arg1 = 0;
				EventBus.getDefault().post(commandEvent);
				return 0;
			}
		} else if (status == 2) {
			fireOnShareScreenStateChanged(ShareState.CONNECTED);
			CommandEvent commandEvent = new CommandEvent();
			commandEvent.type = 23;
			commandEvent.arg1 = 2;
			EventBus.getDefault().post(commandEvent);
			return 2;
		}
		return 1;
	}
	
	public void requestSendBackKeyevent() {
		sendBackKeyevent();
	}
	
	
	public void requestSendHomeKeyevent() {
		sendHomeKeyevent();
	}
	
	public void requestStopCurrentMirror() {
		sendStopCurrentMirror();
	}
	



	/**
	 * Disconnects A2DP, clears the stored Bluetooth address and resets ControlChannel. It then
	 * tears down encoding, mirroring and the shared socket, in that order.
	 */
	public void stopConnection() {
		disconnectBluetooth();
		PrefUtils.setBlueToothAddress("");
		mControlChannel.reset();
		
		if (mControlChannel.isConnected()) {
			mControlChannel.disconnect();
		}
		if (mVideoThread != null) {
			mVideoThread.setEncodeEnabled(false);
			mVideoThread.stopThread();
			mVideoThread = null;
			// stopThread dropped the renderer, so the encoder goes too: the next share builds both.
			release();
		}
		
		if (mMirrorThread != null) {
			mMirrorThread.setReceiving(false);
			mMirrorThread.stopThread();
			mMirrorThread = null;
		}

		// mSocket is shared by the mirror, stream and camera threads. Closing it makes a read
		// blocked on it throw; the next of them to start connects a new one.
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mSocket = null;
		}
		
	}

	// ======================== Touch Channel ====================
	private void initTouchChannel() {
		mTouchChannel = new TouchChannel();
	}

	// ======================== Control Channel ===================
	private void initControlChannel() {
		// onConnected reports CONNECTED, pushes settings and only then starts receiving and the
		// heartbeat. After that it hands this service to the channel and sends device info.
		// Authentication leads straight to startShareScreen.
		mControlChannel = new ControlChannel();
		mControlChannel.setListener(new ControlChannel.ControlChannelListener() {
			@Override
			public void onConnected() {
				fireOnShareScreenStateChanged(ShareState.CONNECTED);
				syncSettings();
				mControlChannel.startReceiving();
				mControlChannel.startHeartbeat();
				mControlChannel.setService(ShareScreenService.this);
				mControlChannel.sendDeviceInfo();
			}

			@Override
			public void onStopRequested(ControlMessage msg) {
				stopShareScreen();
			}

			@Override
			public void onConnecting() {
				fireOnShareScreenStateChanged(ShareState.CONNECTING);
			}

			@Override
			public void onAuthenticated(ControlMessage msg, boolean shouldAutoAuthenticate) {
				startShareScreen();
			}

			@Override
			public void onTimeout() {
				Debug.v("ControlChannel Timeout");
				ShareScreenService.this.fireOnShareScreenStateChanged(ShareState.TIME_OUT);
			}
		});
	}

	/**
	 * Stores the address that every socket thread and the touch channel use later, even when
	 * already connected. A new connection is started only when none exists.
	 */
	public void startConnection(String ipAddress) {
		mRemoteAddress = ipAddress;		
		if (!mControlChannel.isConnected()) {
			mControlChannel.setRemoteAddress(ipAddress);
			String localIP = NetUtils.getWifiIp(ShareScreenService.this);
			Debug.d("localIP:"+localIP);
			// The byte that NetUtils.getIpLsb returns for the Wi-Fi IP becomes the local address.
			// Masking with 0xff logs it as 0 to 255 instead of a signed value.
			byte result = NetUtils.getIpLsb(localIP);
			Debug.d("localIP2:"+(result&0xff));
			mControlChannel.setLocalAddress(result);
			mControlChannel.connect();
		}
	}

	public void sendAuthenticationCode(String code) {
		if (mControlChannel != null)
			mControlChannel.sendAuthenticationCode(code);
	}

	/**
	 * Records the state before notifying, so a listener that calls getShareScreenState sees the
	 * new value. Listeners run on the caller's thread, in the order they were added.
	 */
	public void fireOnShareScreenStateChanged(ShareState state) {
		mCurrentState = state;
		for (ShareScreenListener l : mShareScreenListeners) {
			l.onStateChanged(state);
		}
	}

	/**
	 * Only sets a flag. The request reaches the codec after the next drained output buffer, and
	 * only on Android M or later.
	 */
	public void forceSyncKeyFrame() {
		if (mVideoThread != null) {
			mVideoThread.setKeyFrameRequested(true);
		}
	}

	public void sendPinCode(String code) {
		if (mControlChannel != null)
			mControlChannel.sendPinCode(code);
	}

	/**
	 * width and height are ignored. The size comes from PrefUtils.isVerticalMode, and only density is
	 * kept.
	 */
	public void setConfig(int width, int height, int density) {
		if(PrefUtils.isVerticalMode()){
			windowWidth = 1080;
			windowHeight = 1920;
		}else{
			windowWidth = 1920;
			windowHeight = 1080;					
		}
		// The density goes to createVirtualDisplay. Width and height may be overwritten again by
		// the next getDisplaySize.
		screenDensity = density;
	}

	/**
	 * Blocks while five camera buffers wait. An interrupt drops the buffer and logs it.
	 */
	public void writeCameraData(byte[] source) {
		if (mCameraBufferIndexQueue != null) {
			try {
				mCameraBufferIndexQueue.put(source);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stores the new request and, only while a video thread exists, rebuilds the whole encoder
	 * pipeline at the new size. That means stopping the drain flag, releasing the codec, renderer,
	 * surface and display, then rebuilding them in the order configure, input surface, renderer,
	 * virtual display, start. Unlike the other builds, the format uses mReqFrame as its frame
	 * rate.
	 */
	public void setRequestParamAndUpdate(boolean isScreen,int reqFrame,int reqResolution) {
		mReqFrame = reqFrame;
		mIsForeScreen = isScreen;
		mReqResolution = reqResolution;
		if(mVideoThread!=null){
			getDisplaySize();
			sendDisplaySize();
			
			mIsMediaCodecRun = false;
			// stop media sender
			mMediaCodec.flush();
			mMediaCodec.stop();
			mMediaCodec.release();
			mMediaCodec = null;
			if(AppConfig.getDeviceType()!=1){
				eglRender.release();
				eglRender.setListener(null);
				eglRender = null;
			}
			// stop capture
			if (mSurface != null)
				mSurface.release();
			if (mVirtualDisplay != null) {
				mVirtualDisplay.release();
				mVirtualDisplay = null;
			}

			Debug.d("setRequestParamAndUpdate=windowWidth:"+windowWidth+",windowHeight:"+windowHeight);
			MediaFormat mformat = MediaFormat.createVideoFormat("video/avc", windowWidth, windowHeight);
			mformat.setInteger(MediaFormat.KEY_BIT_RATE, 4000000);
			mformat.setInteger(MediaFormat.KEY_FRAME_RATE, mReqFrame);
			mformat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			mformat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);

			try {
				mMediaCodec = MediaCodec.createEncoderByType("video/avc");
			} catch (IOException e) {
				e.printStackTrace();
			}
			mMediaCodec.configure(mformat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mSurface = mMediaCodec.createInputSurface();
			if(AppConfig.getDeviceType()!=1){
				eglRender = new EglRender(mSurface, windowWidth, windowHeight, mReqFrame);
			}
			startVirtualDisplay();
			
			mMediaCodec.start();
			if(AppConfig.getDeviceType()!=1){							
				// A fresh thread runs the new renderer's loop, because the old loop ended with the
				// released renderer. Here onCutScreen only logs.
				new Thread() {
					@Override
					public void run() {
						super.run();
						eglRender.setListener(new EglRender.EglRenderListener() {
							@Override
							public void onCutScreen(Bitmap bitmap) {
								Debug.d("==onCutScreen==");
							}
							@Override
							public void onFrameAvailable() {
								mVideoThread.encodeOutput();
							}
						});
					try {
						eglRender.runRenderLoop();
					} catch (RuntimeException e) {
						Debug.v("==RuntimeException==");
					}
					}
				}.start();
			}
			mIsMediaCodecRun = true;
		}
	}
	
	/**
	 * Only stores the values. They apply the next time getDisplaySize runs, for example at the
	 * next configureMedia.
	 */
	public void setRequestParam(boolean isScreen,int reqFrame,int reqResolution) {
		mReqFrame = reqFrame;
		mIsForeScreen = isScreen;
		mReqResolution = reqResolution;
	}
	
	/**
	 * Posts a RequestEvent of type 8 carrying the current width and height. Every size
	 * recomputation in this service is followed by this post.
	 */
	public void sendDisplaySize() {
		RequestEvent e = new RequestEvent();
		e.type = 8;
		e.arg1 = windowWidth;
		e.arg2 = windowHeight;
		Debug.d("sendDisplaySize:windowWidth:"+windowWidth+",windowHeight:"+windowHeight);
		EventBus.getDefault().post(e);
	}

	private BluetoothA2dp mA2dp;
	BluetoothDevice currentBluetoothDevice;

	BluetoothAdapter mBTAdapter;

	/**
	 * Runs off the caller's thread. If the adapter is off, it turns it on and polls every 500 ms
	 * on a second thread until it is enabled. Then it looks for the stored device among the bonded
	 * ones, and optionally starts discovery.
	 */
	public void openBluetooth() {
		new Thread() {
			public void run() {
				super.run();
				mBTAdapter = BluetoothAdapter.getDefaultAdapter();
				if (!mBTAdapter.isEnabled()) {
					mBTAdapter.enable();
					new Thread() {
						public void run() {
							super.run();
							while (!mBTAdapter.isEnabled()) {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							listPairedDevices();
							if (PrefUtils.getAutoBluetoothDiscovery())
								discover();
						};
					}.start();

				} else {
					listPairedDevices();
					if (PrefUtils.getAutoBluetoothDiscovery())
						discover();
				}
			}
		}.start();

	}

	/**
	 * Compares each bonded device's address, with colons removed, to the stored address by exact
	 * equality. The first match becomes currentBluetoothDevice and starts the A2DP connection. It
	 * returns 1 on a match and 0 otherwise, including when the adapter is off.
	 */
	private int listPairedDevices() {
		Set<BluetoothDevice> bondedDevices = mBTAdapter.getBondedDevices();
		if (mBTAdapter.isEnabled()) {
			Iterator<BluetoothDevice> iter = bondedDevices.iterator();
			while (iter.hasNext()) {
				BluetoothDevice device = (BluetoothDevice) iter.next();
				String deviceAddress = device.getAddress().replace(":", "");
				Debug.v("listPairedDevices1:" + deviceAddress);
				if (PrefUtils.getBluetoothAddress().equals(deviceAddress)) {
					Debug.v("listPairedDevices OK:" + deviceAddress);
					currentBluetoothDevice = device;
					contectBlueDevices();
					return 1;
				}
			}
		}
		return 0;
	}

	@SuppressWarnings("static-access")
	final BroadcastReceiver blReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				new Thread() {
					public void run() {
						super.run();
						BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						Debug.d("ACTION_FOUND:" + device.getName() + ",address:" + device.getAddress());
						String deviceAddress = device.getAddress().replace(":", "");
						if (PrefUtils.getBluetoothAddress().contains(deviceAddress)) {
							currentBluetoothDevice = device;
							Debug.d("device.getBondState():" + device.getBondState());
							if (device.getBondState() == device.BOND_NONE) {
								Debug.e("attemp to bond:[" + device.getName() + "]");
								try {

									Method creBond = device.getClass().getMethod("createBond");
									Boolean returnValue = (Boolean) creBond.invoke(device);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}
					}
				}.start();
			}
			else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
					Debug.d("BluetoothDevice.BOND_BONDED");
					Toast.makeText(getApplicationContext(), getString(R.string.event_bluetooth_disconnect), Toast.LENGTH_SHORT).show();
					contectBlueDevices();
				}
			}
		}
	};

	/**
	 * getProfileProxy answers asynchronously through mProfileServiceListener. The connection
	 * itself happens there, once the A2DP proxy arrives.
	 */
	private void contectBlueDevices() {
		if (mBTAdapter == null)
			mBTAdapter = BluetoothAdapter.getDefaultAdapter();
		// A2DP
		mBTAdapter.getProfileProxy(this, mProfileServiceListener, BluetoothProfile.A2DP);

	}

	/**
	 * Only the A2DP profile is acted on. It keeps the proxy for later disconnects and, if
	 * currentBluetoothDevice is not connected yet, connects it, stops discovery and shows a toast.
	 */
	private BluetoothProfile.ServiceListener mProfileServiceListener = new BluetoothProfile.ServiceListener() {
		public void onServiceConnected(int profile, android.bluetooth.BluetoothProfile proxy) {
			if (profile == BluetoothProfile.HEADSET) {
			} else if (profile == BluetoothProfile.A2DP) {
				mA2dp = (BluetoothA2dp) proxy;
				if(mA2dp.getConnectionState(currentBluetoothDevice)!= BluetoothA2dp.STATE_CONNECTED){
					connectA2dp(currentBluetoothDevice);
					if (mBTAdapter != null)
						mBTAdapter.cancelDiscovery();
					Toast.makeText(getApplicationContext(), getString(R.string.event_bluetooth_connected), Toast.LENGTH_SHORT).show();
				}
			}
		}

		public void onServiceDisconnected(int profile) {
		};
	};

	/**
	 * Calls BluetoothA2dp.connect through reflection, and only when the device is not already
	 * connected. Any reflection or call failure is logged.
	 */
	private void connectA2dp(BluetoothDevice device) {
		try {
			if(mA2dp.getConnectionState(currentBluetoothDevice)== BluetoothA2dp.STATE_CONNECTED){
				
			}else{
				Method mConnect = BluetoothA2dp.class.getMethod("connect", new Class[] { BluetoothDevice.class });
				mConnect.invoke(mA2dp, device);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs both an A2DP proxy and a current device. Without either it returns having done
	 * nothing, so it is harmless before any Bluetooth connection.
	 */
	public void disconnectBluetooth() {
		if (mA2dp == null)
			return;
		if (currentBluetoothDevice == null) {
			return;
		}
		Debug.v("===disconnectBluetooth===:" + mCurrentState);
		disConnectA2dp(currentBluetoothDevice);
	}

	private void disConnectA2dp(BluetoothDevice device) {
		try {
			Method mDisConnect = BluetoothA2dp.class.getMethod("disconnect", new Class[] { BluetoothDevice.class });
			mDisConnect.invoke(mA2dp, device);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles discovery: a scan already in progress is cancelled rather than restarted, and a new
	 * scan starts only when the adapter is on.
	 */
	private void discover() {
		if (mBTAdapter.isDiscovering()) {
			mBTAdapter.cancelDiscovery();
		} else {
			if (mBTAdapter.isEnabled())
				mBTAdapter.startDiscovery();
		}
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Posts the settings as a run bracketed by a begin event (type 40) and an end event (type 41).
	 * In between come the name, touch setting, touch mode, client type, client code and client
	 * version, in that order, all through the EventBus.
	 */
	private void syncSettings() {
		Debug.v("syncSettings");
		syncParamBegin();
		sendSenderName();
		sendTouchSetting();
		sendTouchMode();
		sendClientType();
		sendClientCode();
		sendClientVersion();
		syncParamEnd();
	}

	private void syncParamBegin() {
		RequestEvent e = new RequestEvent();
		e.type = 40;
		EventBus.getDefault().post(e);
	}

	private void syncParamEnd() {
		RequestEvent e = new RequestEvent();
		e.type = 41;
		EventBus.getDefault().post(e);
	}

	private void sendTouchMode() {
		RequestEvent e = new RequestEvent();
		e.type = 3;
		e.arg1 = 0;
		EventBus.getDefault().post(e);
	}

	private void sendClientCode() {
		RequestEvent e = new RequestEvent();
		e.type = 6;
		e.arg1 = "";
		EventBus.getDefault().post(e);
	}

	private void sendClientVersion() {
		RequestEvent e = new RequestEvent();
		e.type = 7;
		e.arg1 = 1;
		e.arg2 = 6;
		e.arg3 = 0;
		EventBus.getDefault().post(e);
	}

	private void sendTouchSetting() {
		// Touch is on unless the "setting_touch" preference was set to false.
		boolean enabled = mPreferences.getBoolean("setting_touch", true);
		RequestEvent e = new RequestEvent();
		e.type = 2;
		e.arg1 = enabled;
		EventBus.getDefault().post(e);
	}

	private void sendStopMirrorService() {
		Debug.v("==sendStopMirrorService==");
		RequestEvent e = new RequestEvent();
		e.type = 13;
		e.arg1 = "";
		EventBus.getDefault().post(e);
	}

	private void sendServerMirrorShare() {
		RequestEvent e = new RequestEvent();
		e.type = 9;
		e.arg1 = "";
		EventBus.getDefault().post(e);
	}

	/**
	 * Besides posting the stop request, it reports CONNECTED to the listeners at once, without
	 * waiting for any reply.
	 */
	private void sendStopCurrentMirror() {
		RequestEvent e = new RequestEvent();
		e.type = 10;
		e.arg1 = "";
		EventBus.getDefault().post(e);
		fireOnShareScreenStateChanged(ShareState.CONNECTED);
	}

	private void sendHomeKeyevent() {
		RequestEvent e = new RequestEvent();
		e.type = 11;
		e.arg1 = "";
		EventBus.getDefault().post(e);
	}

	private void sendBackKeyevent() {
		RequestEvent e = new RequestEvent();
		e.type = 12;
		e.arg1 = "";
		EventBus.getDefault().post(e);
	}

	private void sendClientType() {
		RequestEvent e = new RequestEvent();
		e.type = 5;
		e.arg1 = (byte) 2;
		e.arg2 = (byte) 4;
		EventBus.getDefault().post(e);
	}

	private void sendSenderName() {
		String deviceName = PrefUtils.getDeviceName();
		Debug.e("sendSenderName deviceName:" + deviceName);
		RequestEvent e = new RequestEvent();
		e.type = 1;
		e.arg1 = deviceName;
		EventBus.getDefault().post(e);
	}

	/**
	 * Both views are null on device type 1, so these checks make hiding and showing do nothing
	 * there.
	 */
	public void hideFloatIcon() {
		if(floatBox!=null)
			floatBox.hide();
		if(floatMark!=null)
			floatMark.hideMenu();
	}

	public void showFloatIcon() {
		if(floatBox!=null)
			floatBox.show();
		if(floatMark!=null)
			floatMark.showMenu();
	}

	// ======================== Stream channels ===================
	/**
	 * The share's picture and sound: the send threads write the screen on the stream connection
	 * they share (mSocket), and this service records no sound, so these hold nothing.
	 */
	private static class VideoChannel {
		void open() {
		}

		void close() {
		}
	}

	/**
	 * Inherits the empty open and close methods, so opening or closing the sound channel does
	 * nothing.
	 */
	private static class AudioChannel extends VideoChannel {
	}

	/**
	 * Touches on the box while the phone shares: the touch-remote client sends them to the box
	 * (TCP 11111).
	 */
	private class TouchChannel {
		/**
		 * Uses mRemoteAddress, so startConnection must have run before a share opens this channel.
		 */
		void open() {
			TouchRemoteClientServiceProxy.getInstance().init(ShareScreenService.this);
			TouchRemoteClientServiceProxy.getInstance().startServer(mRemoteAddress);
		}

		void close() {
			TouchRemoteClientServiceProxy.getInstance().stopServer();
		}
	}
}
