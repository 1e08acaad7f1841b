/*
 * Turns local touch events into binary touch frames pushed onto a shared static queue. It also
 * reads touch and command packets back from a remote peer over a TCP or local socket and hands
 * them to a listener. onViewTouched encodes each pointer into a 0..8191 logical range, and it
 * starts the reader thread first if none exists. The reader thread connects according to the
 * connection type chosen in the constructor. It parses packets until the stream fails or
 * stopThread is called. startServer and stopServer change the thread reference only under the
 * instance lock.
 */
package com.rennovex.andisplay.android.touchremotecontrol.server;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.view.MotionEvent;

import com.rennovex.andisplay.android.utils.BaseThread;
import com.rennovex.andisplay.utils.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;

import unnamed.BufferManager;
import unnamed.CastSettings;
import unnamed.AppConfig;
import unnamed.MediaQueue;
import unnamed.VideoFrame;

public class TouchRemoteService {
	
	private static final String TAG = "TouchRemoteService";
	public static final String ACTION_TOUCH_MODE_CHANGED = "com.rennovex.andisplay.touch.TOUCH_MODE_CHANGED";
	public static final String KEY_TOUCH_MODE = "touch_mode";

	private Context mContext;	
	/**
	 * Static and replaced whenever an instance is constructed, so every user of these fields sees
	 * the frames of the latest instance.
	 */
	public static BufferManager mBufferManager;
	public static MediaQueue mMediaDataList;
	/**
	 * Encoded coordinates are clamped to 0..8191 and written as two little-endian bytes.
	 */
	public static final int TOUCH_LOGICAL_MAXIMUM = 8192;
	private HashMap<String, Rect> mViewRectMaps;
	/**
	 * True after a non-UP event was encoded; releaseAllPoints does nothing while it is false.
	 */
	public boolean mTouched = false;
	private boolean mTouchEnabled = true;
	private ITouchRemoteServiceListener mTouchRemoteServiceListener;	
	private TouchRemoteServiceThread mTouchRemoteServiceThread = null;
	private String mServerAdrr;
	private CastSettings mUsbTransmitterSDK;
	/**
	 * Overwritten in the constructor: 1 reads over TCP from mServerAdrr port 11101, 2 reads from
	 * the local socket "wired_mirror_touch", and 3 opens nothing and only sleeps in the loop.
	 */
	private int mShareType = 1;
	private String mServerSocketName;

	private int mTouchMode = 0;
	/**
	 * Set when a mode broadcast was requested before a Context existed; setContext replays it with
	 * mTouchMode.
	 */
	private boolean mBroadcastTouchModeLate = false;
	
	private TouchRemoteService() {
		mBufferManager = new BufferManager(20);
		mMediaDataList = new MediaQueue();
		mViewRectMaps = new HashMap<String, Rect>();
		mUsbTransmitterSDK = CastSettings.getInstance();

		mShareType = AppConfig.getInstance().getConnectionType();
		// mServerSocketName is only set for type 2 and stays null otherwise.
		if (mShareType == 2) {
			AppConfig.getInstance().prepareWiredMirror();
			mServerSocketName = "wired_mirror_touch";
		}
	}
	
	/**
	 * Queues a 19-byte frame, that is a 13-byte header plus one 6-byte point record, telling the
	 * peer no point is down.
	 */
	private void releaseAllPoints() {
		if (!mTouched)
			return;
		// Queued frames and buffers are dropped first, so no earlier move frame stays ahead of the
		// release frame.
		mMediaDataList.clear();
		mBufferManager.clear();		
		VideoFrame videoFrame = mBufferManager.obtain(19);
		ByteUtil.int2Bytes(-11163136, videoFrame.data, 0);
		ByteUtil.int2Bytes(19, videoFrame.data, 4);
		videoFrame.length = 19;
		ByteUtil.int2Bytes((int)System.currentTimeMillis(), videoFrame.data, 8);
		// Point count 1, followed by the record in onViewTouched's order: action byte 0, pointer
		// id 1, then X and Y as zero.
		videoFrame.data[12] = (byte)1;
		videoFrame.data[13] = (byte)0;
		videoFrame.data[14] = (byte)1;
		videoFrame.data[15] = (byte)0;
		videoFrame.data[16] = (byte)0;
		videoFrame.data[17] = (byte)0;
		videoFrame.data[18] = (byte)0;
		mMediaDataList.push(videoFrame);

		
		mTouched = false;
	}
	
	

	public final class TouchRemoteServiceThread extends BaseThread {
		/**
		 * TIME_OUT_1 is the TCP connect timeout and TIME_OUT_2 the read timeout on the local
		 * socket, both in milliseconds.
		 */
		private static final int TIME_OUT_1 = 10000;
		private static final int TIME_OUT_2 = 30000;
		
		private volatile boolean mIsRunning = true;
		/**
		 * Cleared by setRunning(false); the while loop then keeps spinning without reading until
		 * mIsRunning is cleared.
		 */
		private boolean mRunning = true;
		InputStream inputStream = null;
		
		byte[] mTempBuf = new byte[1024];
		BufferManager mBufferManager = new BufferManager(3);
		Socket mSocket;
		
		LocalSocket mLocalSocket;
		
		private TouchRemoteServiceThread() {
		}
		
		/**
		 * Loops because a single read may return fewer bytes than asked for, and returns true only
		 * once exactly datalen bytes are in the buffer. An IOException or a read of zero or fewer
		 * bytes returns false, and the caller treats that as the end of the connection.
		 */
		private boolean readBuffer(InputStream in, byte[] receivedBuffer, int datalen) {
			int datalenReceived = 0;
			while (datalenReceived < datalen) {
				int ret;
				int toReadLength = datalen - datalenReceived;

				try {
					ret = in.read(receivedBuffer, datalenReceived, toReadLength);
				} catch (IOException ioexception) {
					new StringBuilder().append("Recv data error for ")
							.append(mServerAdrr).append(":").append(11111);
					return false;
				}

				if (ret <= 0) {
					new StringBuilder().append("Read data error (").append(mServerAdrr)
							.append(":").append(11111).append(")");
					return false;
				}
				datalenReceived += ret;
			}

			return true;
		}

		@Override
		public void run() {
			try {
				if (mShareType == 1) {
					if (mSocket == null) {
						mSocket = new Socket();
						String host = mServerAdrr;
						InetSocketAddress serverAdr = new InetSocketAddress(mServerAdrr, 11101);
						// A connect failure or a 10 s timeout throws IOException, which skips the
						// loop and goes straight to the finally cleanup.
						mSocket.connect(serverAdr, TIME_OUT_1);
						mSocket.setKeepAlive(true);
					}
					inputStream = mSocket.getInputStream();
				} else if (mShareType == 2) {					
					if (mLocalSocket == null) {
						mLocalSocket = new LocalSocket();
						mLocalSocket.connect(new LocalSocketAddress(mServerSocketName));
						// With this timeout, 30 s without data makes a read throw, so readBuffer
						// returns false and the loop ends.
						mLocalSocket.setSoTimeout(TIME_OUT_2);
					}
					inputStream = mLocalSocket.getInputStream();
				}

				mIsRunning = true;
				while (mIsRunning) {
					if (mShareType == 3) {						
						Thread.sleep(1);
					} else {
						if (mRunning) {
							if (!readBuffer(inputStream, mTempBuf, 4))
								break;
							// Each packet starts with a 4-byte little-endian identifier; the touch
							// marker selects touch parsing, and any other value is read as a
							// command packet.
							int identifier = ByteUtil.bytes2int32Le(mTempBuf);
							if (identifier == -11163136) {
								if (!readBuffer(inputStream, mTempBuf, 4))
									break;
								// Length and timestamp are read only to move past them; their
								// values are not used.
								int totalLen = ByteUtil.bytes2int32Le(mTempBuf);
								if (!readBuffer(inputStream, mTempBuf, 4))
									break;
								int timstamp = ByteUtil.bytes2int32Le(mTempBuf);
								if (!readBuffer(inputStream, mTempBuf, 1))
									break;
								byte touchNum = mTempBuf[0];
								byte touchData;
								// Each record is six bytes: id, action, X low, X high, Y low, Y
								// high; e.g. X bytes 0x00 and 0x10 give 0 + 16*256 = 4096.
								for (int i = 0; i < touchNum; i++) {
									if (!readBuffer(inputStream, mTempBuf, 1))
										break;
									// Taken from a signed byte, so ids above 127 arrive negative.
									int id = mTempBuf[0];
									if (!readBuffer(inputStream, mTempBuf, 1))
										break;
									touchData = mTempBuf[0];
									if (!readBuffer(inputStream, mTempBuf, 1))
										break;
									int X = mTempBuf[0] & 0xFF;
									if (!readBuffer(inputStream, mTempBuf, 1))
										break;
									X += (mTempBuf[0] & 0xFF) * 256;
									if (!readBuffer(inputStream, mTempBuf, 1))
										break;
									int Y = mTempBuf[0] & 0xFF;
									if (!readBuffer(inputStream, mTempBuf, 1))
										break;
									Y += (mTempBuf[0] & 0xFF) * 256;

									if (mTouchRemoteServiceListener != null)
										mTouchRemoteServiceListener.onTouchRemoteServiceDataBack(id, touchData, X, Y);
								}

							} else {
								// Command packet: a 4-byte length that is skipped, then the 4-byte
								// little-endian command for the listener.
								if (!readBuffer(inputStream, mTempBuf, 4))
									break;
								int totalLen = ByteUtil.bytes2int32Le(mTempBuf);
								if (!readBuffer(inputStream, mTempBuf, 4))
									break;
								int cmd = ByteUtil.bytes2int32Le(mTempBuf);
								if (mTouchRemoteServiceListener != null)
									mTouchRemoteServiceListener.onTouchRemoteCommandBack(cmd);
							}
						}
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			} finally {
				
				// Read into locals once, because stopThread on another thread may set the fields
				// to null at the same time.
				Socket socket = mSocket;
				LocalSocket localSocket = mLocalSocket;
				try {
					if (socket != null)
						socket.close();
					if (localSocket != null)
						localSocket.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				// Clears the service's reference only if it still points at this thread, so a
				// newer thread started by startServer stays registered.
				releaseThreadReference(this);				
			}
		}

		public void setRunning(boolean running) {
			mRunning = running;
		}
		
		@Override
		public void stopThread() {
			mIsRunning = false;
			mRunning = false;
			super.stopThread();
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				mSocket = null;
			}

			if (mLocalSocket != null) {
				try {
					mLocalSocket.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				mLocalSocket = null;
			}
			
			inputStream = null;
		}
	}

	private static TouchRemoteService mInstance = null;
	
	public static TouchRemoteService getInstance() {
		if (mInstance == null)
			mInstance = new TouchRemoteService();
		return mInstance;
	}
	
	private void releaseThreadReference(TouchRemoteServiceThread thread) {
		synchronized (this) {
			if (mTouchRemoteServiceThread == thread)
				mTouchRemoteServiceThread = null;
		}
	}
	
	private static final int GLOBAL_ACTION_BACK = 101;
	private static final int GLOBAL_ACTION_HOME = 102;
	private static final int GLOBAL_ACTION_RECENTS = 103;
	private static final int GLOBAL_ACTION_NOTIFICATIONS = 104;
	private static final int GLOBAL_ACTION_QUICK_SETTINGS = 105;
	private static final int GLOBAL_ACTION_POWER_DIALOG = 106;
	private static final int GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN = 107;
	private static final int GLOBAL_ACTION_LOCK_SCREEN = 108;
	private static final int GLOBAL_ACTION_TAKE_SCREENSHOT = 109;
	
	/**
	 * Positions of the first pointer during one touch; a MOVE only appends while the count is
	 * below 127.
	 */
	Point[] mPoints = new Point[128];
	int mPointCount = 0;
	long mTouchDownTime = 0;
	/**
	 * Largest pointer count seen since ACTION_DOWN, packed into the high bits of the gesture
	 * result.
	 */
	int mMaxPoint = 0;
	
	public final static int GESTURE_LEFT = 0x01;
	public final static int GESTURE_UP = 0x02;
	public final static int GESTURE_RIGHT = 0x03;
	public final static int GESTURE_DOWN = 0x04;
	public final static int GESTURE_END = 0x05;
	
	public final static int PAGE_UP = 0x02;
	public final static int PAGE_DOWN = 0x01;
	public final static int PAGE_END = 0x03;
	
	/**
	 * DOWN resets the record, MOVE appends, and UP classifies the touch. The low bits hold the
	 * direction and bits 16 and up hold mMaxPoint, so a two-finger right swipe gives 3 | 2<<16 =
	 * 0x20003. A hold over 500 ms returns 0.
	 */
	private int GestureProcess(MotionEvent motionEvent) {
		int gesture = 0;
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			Point p = new Point();
			p.x = (int) motionEvent.getX();
			p.y = (int) motionEvent.getY();
			mPoints[0] = p;
			mPointCount = 1;
			mTouchDownTime = motionEvent.getEventTime();
			mMaxPoint = motionEvent.getPointerCount();
		} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			if (mPointCount < mPoints.length - 1) {
				Point p = new Point();
				p.x = (int) motionEvent.getX();
				p.y = (int) motionEvent.getY();
				mPoints[mPointCount] = p;
				mPointCount += 1;
			}
			
			if (motionEvent.getPointerCount() > mMaxPoint) {
				mMaxPoint = motionEvent.getPointerCount();
			}
			
		} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {			
			// long finger touch, this is not a gesture
			if (motionEvent.getEventTime() - mTouchDownTime > 500) {
				return 0;
			}
			
			if (mPointCount >= 4) {
				int dx = mPoints[mPointCount - 1].x - mPoints[0].x;
				int dy = mPoints[mPointCount - 1].y - mPoints[0].y;
				int dist = dx * dx + dy * dy;
				// A swipe needs at least 4 samples and a squared distance over 10000, i.e. more
				// than 100 px.
				if (dist > 10000) {
					// Keeps a purely vertical swipe from dividing by zero.
					if (dx == 0)
						dx = 1;
					// Integer division: dx=150, dy=40 gives 0, so a right swipe, and dx=40, dy=150
					// gives 3, so a down swipe; a result of exactly ±1 leaves gesture 0.
					float slope = dy / dx;
					if (slope < 1 && slope > -1) {
						if (dx > 0) {
							gesture = GESTURE_RIGHT;
						} else {
							gesture = GESTURE_LEFT;							
						}
					} else if (slope > 1 || slope < -1) {
						if (dy > 0) {
							gesture = GESTURE_DOWN;
						} else {
							gesture = GESTURE_UP;
						}
						
					} else {
						gesture = 0;
					}
				} else {
					gesture = 0;
				}
			}

			// Tap check: one pointer and under 200 ms, with either one sample or up to three
			// samples whose summed squared offsets from the first stay below 2500; e.g. offsets
			// (10,0) and (20,0) sum to 500.
			if (gesture == 0) {
				if (mMaxPoint == 1 && mPointCount > 0) {
					new StringBuilder().append("mMaxPoint=").append(mMaxPoint).append(", mPointCount=").append(mPointCount).append(", cost=").append(motionEvent.getEventTime() - mTouchDownTime);
					if (motionEvent.getEventTime() - mTouchDownTime < 200) {
						if (mPointCount == 1) {
							sendToggleToolBarBroadcast();
						} else if (mPointCount <= 3) {
							int maxDist = 0;
							for (int i = 0; i < mPointCount - 1; i++) {
								int dx = mPoints[i + 1].x - mPoints[0].x;
								int dy = mPoints[i + 1].y - mPoints[0].y;
								int dist = dx * dx + dy * dy;
								maxDist += dist;
							}
							if (maxDist < 2500) {
								sendToggleToolBarBroadcast();
							}
						}
					}
				}
			}
		}
		
		if (gesture != 0) {
			gesture |= mMaxPoint << 16;
		}
		
		return gesture;
	}

	private static final String ACTION_PPT_TOUCH_DOWN = "com.rennovex.action.ppt.touch";
	
	/**
	 * Skipped while no Context is set; only this package's receivers holding the named permission
	 * get the intent.
	 */
	private void sendToggleToolBarBroadcast() {
		if (mContext == null) {
			return;
		}
		Intent intent = new Intent(ACTION_PPT_TOUCH_DOWN);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent, "com.rennovex.andisplay.safeBroadcastReceiver");
	}
	
	/**
	 * Always returns true, also when touch is disabled and nothing is encoded. The frame is 13
	 * header bytes plus 6 per pointer, so two pointers give 25 bytes. The reader thread is started
	 * here if absent, and startServer returns at once while no address is set.
	 */
	public boolean onViewTouched(MotionEvent motionEvent, int rawWidth, int rawHeight, int outputWidth, int outputHeight) {
		if (!mTouchEnabled)
			return true;
		
		int touchCount = motionEvent.getPointerCount();
		int length = touchCount * 6 + 13;
		int timeStamp = (int) System.currentTimeMillis();
		if (mTouchRemoteServiceThread == null) {
			startServer(mServerAdrr);
		}
		// When the pool is empty, the oldest queued frame is released and the obtain retried, and
		// clearing the whole pool is the last resort.
		VideoFrame videoFrame = mBufferManager.obtain(length);
		if (videoFrame == null) {
			mMediaDataList.peekFirst().release(false);
			videoFrame = mBufferManager.obtain(length);
			
			if (videoFrame == null) {
				mBufferManager.clear();
				videoFrame = mBufferManager.obtain(length);
			}
		}
		ByteUtil.int2Bytes(-11163136, videoFrame.data, 0);
		ByteUtil.int2Bytes(length, videoFrame.data, 4);
		videoFrame.length = length;
		ByteUtil.int2Bytes(timeStamp, videoFrame.data, 8);
		videoFrame.data[12] = (byte) touchCount;
		
		int off = 13;
		for (int p = 0; p < touchCount; p++) {
			int id = motionEvent.getPointerId(p);
			int touchedX = (int)motionEvent.getX(p);
			int touchedY = (int)motionEvent.getY(p);
			
			// Maps view pixels to 0..8192; e.g. x=540 in a 1080-wide view gives 4096.
			touchedX = touchedX * 8192 / rawWidth;
			touchedY = touchedY * 8192 / rawHeight;
			
			// scalling of X and Y
			if (outputWidth > 0 && outputHeight > 0) {
				// The view is placed centered inside a larger output. With rawWidth 1080,
				// outputWidth 1920 and x=4096, the result is 4096*1080/1920 + 840*8192/2/1920 =
				// 2304 + 1792 = 4096, so the center stays the center.
				if (outputWidth > rawWidth && outputHeight > rawHeight) {
					touchedX = touchedX * rawWidth / outputWidth  + (outputWidth - rawWidth) * 8192 / 2 / outputWidth;					
					touchedY = touchedY * rawHeight / outputHeight  + (outputHeight - rawHeight) * 8192 / 2 / outputHeight;					
				} else {
					// The aspect ratios are compared by cross-multiplying. A wider output is
					// treated as padded left and right at the view's height, and a taller one as
					// padded top and bottom. Equal ratios leave the values unchanged.
					int outputAreaX = outputWidth * rawHeight;
					int outputAreaY = outputHeight * rawWidth;
					
					if (outputAreaX > outputAreaY) {
						int _outputWidth = outputAreaX / outputHeight;
						touchedX = touchedX * rawWidth / _outputWidth + (_outputWidth - rawWidth) * 8192 / 2 / _outputWidth;
					} else if (outputAreaX < outputAreaY) {
						int _outputHeight = outputAreaY / outputWidth;
						touchedY = touchedY * rawHeight / _outputHeight + (_outputHeight - rawHeight) * 8192 / 2 / _outputHeight;
					}
				}
			}
			
			if (touchedX < 0) {
				touchedX = 0;
			} else if (touchedX >= TOUCH_LOGICAL_MAXIMUM) {
				touchedX = TOUCH_LOGICAL_MAXIMUM - 1;
			}
			if (touchedY < 0) {
				touchedY = 0;
			} else if (touchedY >= TOUCH_LOGICAL_MAXIMUM) {
				touchedY = TOUCH_LOGICAL_MAXIMUM - 1;
			}

			// Only a full ACTION_UP writes 4; every other action, pointer up and cancel included,
			// writes 7 for every pointer in the frame.
			if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				videoFrame.data[off++] = 4;
				mTouched = false;
			} else {
				videoFrame.data[off++] = 7;
				mTouched = true;
			}
			
			new StringBuilder().append("onViewTouched id:")
				.append(id).append(",pointX:").append(touchedX)
				.append(",ponitY:").append(touchedY);
			
			// X and Y are each written as two little-endian bytes, which the 0..8191 clamp above
			// lets fit.
			videoFrame.data[off++] = (byte) id;
			videoFrame.data[off++] = (byte) (touchedX & 0xFF);
			videoFrame.data[off++] = (byte) ((touchedX >> 8) & 0xFF);
			videoFrame.data[off++] = (byte) (touchedY & 0xFF);
			videoFrame.data[off++] = (byte) ((touchedY >> 8) & 0xFF);
		}

		videoFrame.address = mServerAdrr;		
		mMediaDataList.push(videoFrame);
		
		return true;
	}
	
	/**
	 * Without a Context, the broadcast is deferred through mBroadcastTouchModeLate, and setContext
	 * later sends mTouchMode rather than this argument.
	 */
	public void sendTouchModeChangeBroadcast(int actioin) {
		if (mContext == null) {
			mBroadcastTouchModeLate = true;
			return;
		}

		mBroadcastTouchModeLate = false;
		Intent intent = new Intent();
		intent.setAction(ACTION_TOUCH_MODE_CHANGED);
		intent.setPackage(mContext.getPackageName());
		intent.putExtra(KEY_TOUCH_MODE, actioin);
		mContext.sendBroadcast(intent, "com.rennovex.andisplay.safeBroadcastReceiver");		
	}
	
	public void setContext(Context context) {
		mContext = context;
		
		if (mBroadcastTouchModeLate) {
			sendTouchModeChangeBroadcast(mTouchMode);
		}
	}
	
	public void setTouchEnable(boolean enable) {
		mTouchEnabled = enable;
		// Disabling lifts any pointer still down, so the peer is not left with a stuck touch.
		if (!enable) {
			releaseAllPoints();
		}
	}
	
	public void setTouchMode(int mode) {
		mTouchMode = mode;
		// Modes 1 and 2 release held points first, and every mode is broadcast.
		if (mode == 1 || mode == 2) {
			releaseAllPoints();
		}
		sendTouchModeChangeBroadcast(mode);
	}
	
	public void setTouchRemoteServiceListener(ITouchRemoteServiceListener listener) {
		mTouchRemoteServiceListener = listener;
	}
	
	public void setViewRect(String name, int left, int top, int width, int height) {
		// Converts width and height to right and bottom: (10, 20, 100, 50) becomes Rect(10, 20,
		// 110, 70). A repeated name replaces the previous rect.
		Rect rect = new Rect(left, top, left + width, top + height);
		mViewRectMaps.put(name, rect);
	}
	
	/**
	 * Null or empty addresses are ignored, and a dead thread is discarded first. A live thread for
	 * the same address is kept, while a different address stops it and starts a new thread for the
	 * new address.
	 */
	public void startServer(String ip) {
		if (ip == null || ip.isEmpty())
			return;
		synchronized (this) {
			if (mTouchRemoteServiceThread != null && !mTouchRemoteServiceThread.isAlive()) {
				mTouchRemoteServiceThread = null;
			}
			if (mTouchRemoteServiceThread != null) {
				if (ip.equals(mServerAdrr))
					return;
				stopServerInternal();
			}
			mServerAdrr = ip;
			mTouchRemoteServiceThread = new TouchRemoteServiceThread();
			mTouchRemoteServiceThread.start();
		}
	}
	
	public void stopServer() {
		synchronized (this) {
			stopServerInternal();			
		}		
	}
	
	/**
	 * The caller must hold the instance lock. The stopped thread's own finally later finds the
	 * reference already changed and leaves it alone.
	 */
	private void stopServerInternal() {
		if (mTouchRemoteServiceThread != null) {
			mTouchRemoteServiceThread.stopThread();
			mTouchRemoteServiceThread = null;
		}		
	}
}
