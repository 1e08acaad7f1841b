/*
 * Singleton that turns touch input on a local view into small binary frames and streams them to a
 * remote receiver on a sender thread. onViewTouched maps each pointer onto a 0..8191 logical grid
 * and corrects for aspect mismatch. sendTouchCommand and releaseAllPoints build other frame kinds.
 * Every frame is taken from the static BufferManager and pushed to the static MediaQueue, which
 * TouchRemoteClientServiceThread drains to a TCP socket on port 11111, a named local socket, or
 * the CastSettings sender, depending on mShareType. Touch-mode and toolbar broadcasts are limited
 * to this app's package and to a receiver permission.
 */
package com.rennovex.andisplay.android.touchremotecontrol.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.view.MotionEvent;

import com.rennovex.andisplay.utils.ByteUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;

import unnamed.BufferManager;
import unnamed.CastSettings;
import unnamed.AppConfig;
import unnamed.MediaQueue;
import unnamed.VideoFrame;

public class TouchRemoteClientService {
    private static final String TAG = "TouchRemoteClientService";

    public static final String ACTION_TOUCH_MODE_CHANGED = "com.rennovex.andisplay.touch.TOUCH_MODE_CHANGED";
    public static final String KEY_TOUCH_MODE = "touch_mode";
    private static final String ACTION_PPT_TOUCH_DOWN = "com.rennovex.action.ppt.touch";

    public static final int PAGE_UP = 2;
    public static final int PAGE_DOWN = 1;
    public static final int PAGE_END = 3;

    /**
     * The gesture codes reuse the page codes: left 1, up 2, right 3. Down and end take the next
     * values, 4 and 5.
     */
    public static final int GESTURE_LEFT = PAGE_DOWN;
    public static final int GESTURE_UP = PAGE_UP;
    public static final int GESTURE_RIGHT = PAGE_END;
    public static final int GESTURE_DOWN = 4;
    public static final int GESTURE_END = 5;

    /**
     * Encoded coordinates are clamped to 0..8191. That range fits in 13 bits and is written as two
     * bytes per axis.
     */
    public static final int TOUCH_LOGICAL_MAXIMUM = 8192;

    private static TouchRemoteClientService mInstance;
    private String mServerAdrr;
    private Context mContext;
    private boolean mTouchEnabled = true;
    public boolean mTouched = false;
    private int mTouchMode = 0;
    private boolean mBroadcastTouchModeLate = false;
    private String mServerSocketName;
    // 1 = network socket, 2 = wired local socket, 3 = USB transmitter
    private int mShareType = 1;
    private HashMap<String, Rect> mViewRectMaps;
    public static MediaQueue mMediaDataList;
    public static BufferManager mBufferManager;
    private TouchRemoteClientServiceThread mTouchRemoteClientServiceThread = null;
    private CastSettings mUsbTransmitterSDK;

    /**
     * Gesture tracking state for GestureProcess: the positions sampled since ACTION_DOWN, how many
     * there are, the down time, and the largest pointer count seen.
     */
    Point[] mPoints = new Point[128];
    int mPointCount = 0;
    long mTouchDownTime = 0;
    int mMaxPoint = 0;

    /**
     * Only connection type 2 needs the wired mirror prepared and a local socket name. Type 1
     * connects by address and type 3 goes through CastSettings.
     */
    private TouchRemoteClientService() {
        mBufferManager = new BufferManager(20);
        mMediaDataList = new MediaQueue();
        mViewRectMaps = new HashMap<String, Rect>();
        mUsbTransmitterSDK = CastSettings.getInstance();
        mShareType = AppConfig.getInstance().getConnectionType();
        if (mShareType == 2) {
            AppConfig.getInstance().prepareWiredMirror();
            mServerSocketName = "wired_mirror_touch";
        }
    }

    /**
     * Classifies a swipe. DOWN resets the samples, and MOVE appends positions up to 127 in total.
     * On UP within 500 ms, with at least 4 samples and a displacement over 100 px, the slope picks
     * the direction. For example, (150, 30) gives k = 0.2, so the result is GESTURE_RIGHT (3). A
     * slope of exactly ±1 gives nothing. A single-finger tap under 200 ms, with one sample or at
     * most 3 samples whose summed squared offsets stay below 2500, broadcasts a toolbar toggle and
     * returns 0. A non-zero result carries the finger count from bit 16 up: two fingers right
     * gives 0x20003.
     */
    private int GestureProcess(MotionEvent event) {
        int result = 0;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Point firstPoint = new Point();
            firstPoint.x = (int) event.getX();
            firstPoint.y = (int) event.getY();
            mPoints[0] = firstPoint;
            mPointCount = 1;
            mTouchDownTime = event.getEventTime();
            mMaxPoint = event.getPointerCount();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mPointCount < mPoints.length - 1) {
                Point point = new Point();
                point.x = (int) event.getX();
                point.y = (int) event.getY();
                mPoints[mPointCount] = point;
                mPointCount++;
            }

            if (event.getPointerCount() > mMaxPoint) {
                mMaxPoint = event.getPointerCount();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            long elapseTime = event.getEventTime() - mTouchDownTime;
            if (elapseTime > 500) {
                return 0;
            }
            if (mPointCount >= 4) {
                Point endPoint = mPoints[mPointCount - 1];
                Point firstPoint = mPoints[0];
                int deltaX = endPoint.x - firstPoint.x;
                int deltaY = endPoint.y - firstPoint.y;
                if (deltaX * deltaX + deltaY * deltaY > 100 * 100) {
                    deltaX = deltaX == 0 ? 1 : deltaX;
                    float k = (float) deltaY / deltaX;
                    if (k < 1.f && k > -1.f) {
                        result = deltaX > 0 ? GESTURE_RIGHT : GESTURE_LEFT;
                    } else if (k > 1.0f || k < -1.0f) {
                        if (deltaY > 0) {
                            result = GESTURE_DOWN;
                        } else {
                            result = GESTURE_UP;
                        }
                    }
                }
            }

            if (result == 0 && mMaxPoint == 1 && mPointCount > 0) {
                if (event.getEventTime() - mTouchDownTime < 200) {
                    if (mPointCount == 1) {
                        // toggle tool bar.
                        sendToggleToolBarBroadcast();
                    } else if (mPointCount <= 3) {
                        int deltaSum = 0;
                        for (int i = 0; i < mPointCount - 1; i++) {
                            int deltaX = (mPoints[i + 1].x - mPoints[0].x);
                            int deltaY = (mPoints[i + 1].y - mPoints[0].y);
                            deltaSum += (deltaX * deltaX + deltaY * deltaY);
                        }

                        if (deltaSum < 50 * 50) {
                            sendToggleToolBarBroadcast();
                        }
                    }
                }
            }
        }

        if (result != 0) {
            result = result | (mMaxPoint << 16);
        }

        return result;
    }

    public static TouchRemoteClientService getInstance() {
        if (null == mInstance) {
            mInstance = new TouchRemoteClientService();
        }
        return mInstance;
    }

    /**
     * Always returns true, including when touch is disabled, so the caller treats the event as
     * consumed. The sender thread is started lazily with whatever address startServer last set.
     */
    public boolean onViewTouched(MotionEvent event, int screenWidth, int screenHeight, int viewWidth, int viewHeight) {
        if (!mTouchEnabled) {
            return true;
        }

        int pointCount = event.getPointerCount();
        // Thirteen header bytes (4 marker, 4 length, 4 time, 1 count) plus 6 per pointer. One
        // pointer gives 19, the same as releaseAllPoints.
        int pakageLength = 6 * pointCount + 6 + 7;
        long presentTime = System.currentTimeMillis();
        if (mTouchRemoteClientServiceThread == null) {
            startServer(mServerAdrr);
        }

        VideoFrame frameData = mBufferManager.obtain(pakageLength);
        // When the pool is exhausted, the oldest queued frame is dropped to free a buffer. If that
        // still yields none, the whole pool is cleared.
        if (frameData == null) {
            //该地方有普通数据抛弃
            mMediaDataList.takeOldest().release(false);
            frameData = mBufferManager.obtain(pakageLength);
            if (frameData == null) {
                mBufferManager.clear();
                frameData = mBufferManager.obtain(pakageLength);
            }
        }

        int index = 0;
        ByteUtil.int2Bytes(0xFF55AA00, frameData.data, index);

        ByteUtil.int2Bytes(pakageLength, frameData.data, index + 4);
        frameData.length = pakageLength;

        // Only the low 32 bits of the millisecond clock fit in the frame.
        ByteUtil.int2Bytes((int) presentTime, frameData.data, index + 8);

        index += 12;

        frameData.data[index] = (byte) pointCount;
        index++;

        for (int i = 0; i < pointCount; ++i) {
            int pointId = event.getPointerId(i);
            int pointX = (int) event.getX(i);
            int pointY = (int) event.getY(i);

            // Scales pixels onto the logical grid. For example, x = 540 on a 1080-wide screen
            // becomes 4096.
            pointX = (pointX * TOUCH_LOGICAL_MAXIMUM) / screenWidth;
            pointY = (pointY * TOUCH_LOGICAL_MAXIMUM) / screenHeight;

            // Compresses an axis into a centred band when the two sizes differ in aspect. For a
            // 1000x1000 screen and a 2000x1000 view, w = 2000 and x becomes x/2 + 2048. Screen
            // edges then land at 2048 and 6144. When the view is larger on both axes, both axes
            // are squeezed and centred in this way.
            if (viewWidth > 0 && viewHeight > 0) {
                if (viewWidth > screenWidth && viewHeight > screenHeight) {
                    pointX = (pointX * screenWidth) / viewWidth + ((viewWidth - screenWidth)
                            * TOUCH_LOGICAL_MAXIMUM / 2) / viewWidth;
                    pointY = (pointY * screenHeight) / viewHeight + ((viewHeight - screenHeight)
                            * TOUCH_LOGICAL_MAXIMUM / 2) / viewHeight;
                } else if (viewWidth * screenHeight > viewHeight * screenWidth) {
                    int w = viewWidth * screenHeight / viewHeight;
                    pointX = (pointX * screenWidth) / w + ((w - screenWidth) * TOUCH_LOGICAL_MAXIMUM / 2) / w;
                } else if (viewWidth * screenHeight < viewHeight * screenWidth) {
                    int h = viewHeight * screenWidth / viewWidth;
                    pointY = (pointY * screenHeight) / h + ((h - screenHeight) * TOUCH_LOGICAL_MAXIMUM / 2) / h;
                }
            }
            // Clamping keeps each value within the two-byte, 0..8191 range that the receiver
            // expects.
            if (pointX < 0) {
                pointX = 0;
            } else if (pointX >= TOUCH_LOGICAL_MAXIMUM) {
                pointX = TOUCH_LOGICAL_MAXIMUM - 1;
            }
            if (pointY < 0) {
                pointY = 0;
            } else if (pointY >= TOUCH_LOGICAL_MAXIMUM) {
                pointY = TOUCH_LOGICAL_MAXIMUM - 1;
            }
            // The action byte is 4 for UP, 6 for MOVE and 7 for anything else, including
            // pointer-indexed down and up values, because getAction is not masked. mTouched tells
            // the sender thread whether a contact is still held.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                frameData.data[index] = 4;
                index++;
                mTouched = false;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                frameData.data[index] = 6;
                index++;
                mTouched = true;
            } else {
                frameData.data[index] = 7;
                index++;
                mTouched = true;
            }

            // Each axis is written low byte first.
            frameData.data[index] = (byte) pointId;
            frameData.data[index + 1] = (byte) (pointX & 0xFF);
            frameData.data[index + 2] = (byte) ((pointX >> 8) & 0xFF);
            frameData.data[index + 3] = (byte) (pointY & 0xFF);
            frameData.data[index + 4] = (byte) ((pointY >> 8) & 0xFF);
            index += 5;
        }

        frameData.address = mServerAdrr;
        mMediaDataList.push(frameData);

        return true;
    }

    /**
     * Builds a fixed 12-byte frame: marker 0xFF55AA11, length 12, then the command as an int.
     */
    public void sendTouchCommand(int command) {
        if (mTouchRemoteClientServiceThread == null) {
            startServer(mServerAdrr);
        }
        int length = 12;
        int index = 0;
        VideoFrame frameData = mBufferManager.obtain(length);
        if (frameData == null) {
            mMediaDataList.takeOldest().release(false);
            frameData = mBufferManager.obtain(length);
            if (frameData == null) {
                mBufferManager.clear();
                frameData = mBufferManager.obtain(length);
            }
        }
        ByteUtil.int2Bytes(0xFF55AA11, frameData.data, index);
        index += 4;
        ByteUtil.int2Bytes(length, frameData.data, index);
        index += 4;
        ByteUtil.int2Bytes(command, frameData.data, index);
        frameData.length = length;

        frameData.address = mServerAdrr;
        mMediaDataList.push(frameData);
    }

    /**
     * Without a context the broadcast is deferred. setContext later sends the current mTouchMode,
     * which is the latest mode rather than necessarily this argument.
     */
    public void sendTouchModeChangeBroadcast(int touchMode) {
        if (mContext == null) {
            mBroadcastTouchModeLate = true;
            return;
        }
        mBroadcastTouchModeLate = false;
        Intent intent = new Intent();
        intent.setAction(ACTION_TOUCH_MODE_CHANGED);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(KEY_TOUCH_MODE, touchMode);
        mContext.sendBroadcast(intent, "com.rennovex.andisplay.safeBroadcastReceiver");
    }

    public void setContext(Context context) {
        mContext = context;
        if (mBroadcastTouchModeLate) {
            sendTouchModeChangeBroadcast(mTouchMode);
        }
    }

    /**
     * Disabling touch also releases any held contact, so the receiver does not keep a finger
     * pressed.
     */
    public void setTouchEnable(boolean isEnabled) {
        mTouchEnabled = isEnabled;
        if (!mTouchEnabled) {
            releaseAllPoints();
        }
    }

    /**
     * Discards every pending frame and the pool, then queues one 19-byte frame: a single pointer
     * with action byte 0, id 1, at (0,0). Clearing mTouched stops the sender thread from repeating
     * the last frame.
     */
    private void releaseAllPoints() {
        if  (!mTouched) {
            return;
        }

        mMediaDataList.clear();
        mBufferManager.clear();

        VideoFrame frameData = mBufferManager.obtain(19);
        int index = 0;
        ByteUtil.int2Bytes(0xFF55AA00, frameData.data, index);
        index += 4;
        ByteUtil.int2Bytes(19, frameData.data, index);
        frameData.length = 19;
        index += 4;
        int presentTime = (int) System.currentTimeMillis();
        ByteUtil.int2Bytes(presentTime, frameData.data, index);
        index += 4;

        int pointNum = 1;
        frameData.data[index] = (byte) pointNum;
        index++;

        int pointId = 1;
        int pointX = 0;
        int pointY = 0;

        frameData.data[index] = 0;
        index++;

        frameData.data[index] = (byte) pointId;
        frameData.data[index + 1] = (byte) (pointX & 0xFF);
        frameData.data[index + 2] = (byte) ((pointX >> 8) & 0xFF);
        frameData.data[index + 3] = (byte) (pointY & 0xFF);
        frameData.data[index + 4] = (byte) ((pointY >> 8) & 0xFF);
        index += 5;

        frameData.address = mServerAdrr;
        mMediaDataList.push(frameData);
        mTouched = false;
    }

    /**
     * Modes 1 and 2 release held contacts before the change. Every mode change is broadcast.
     */
    public void setTouchMode(int touchMode) {
        mTouchMode = touchMode;
        if (touchMode == 1 || touchMode == 2) {
            releaseAllPoints();
        }
        sendTouchModeChangeBroadcast(touchMode);
    }

    /**
     * Converts width and height into right and bottom edges. A tag that already exists has its
     * rectangle replaced.
     */
    public void setViewRect(String tag, int x, int y, int width, int height) {
        Rect rect = new Rect(x, y, x + width, y + height);
        mViewRectMaps.put(tag, rect);
    }

    /**
     * The address is always updated and stamped on later frames, but only one thread is created.
     * An open socket keeps its peer until a failure forces a reconnect.
     */
    public void startServer(String ip) {
        mServerAdrr = ip;
        if (mTouchRemoteClientServiceThread == null) {
            mTouchRemoteClientServiceThread = new TouchRemoteClientServiceThread();
            mTouchRemoteClientServiceThread.start();
        }
    }

    /**
     * Dropping the reference lets a later startServer or touch start a fresh thread while the old
     * one winds down.
     */
    public void stopServer() {
        if (mTouchRemoteClientServiceThread != null) {
            mTouchRemoteClientServiceThread.stopThread();
            mTouchRemoteClientServiceThread = null;
        }
    }

    public final class TouchRemoteClientServiceThread extends Thread {
        private volatile boolean mIsRunning = true;
        private Thread currentThread = null;
        Socket socket = null;
        LocalSocket localSocket = null;

        /**
         * Waits on the queue with a timeout of 50. A new frame replaces and releases the previous
         * one. While no frame arrives and a contact is held, the last frame is re-sent each round.
         * Once no contact is held, the last frame is released. The connection is opened lazily and
         * reused until an I/O error.
         */
        @SuppressLint("LongLogTag")
        @Override
        public void run() {
            mIsRunning = true;
            currentThread = Thread.currentThread();
            VideoFrame frameData = null;
            OutputStream outputStream = null;
            while (mIsRunning) {
                VideoFrame data = mMediaDataList.poll(50);
                if (data == null) {
                    if (!mTouched) {
                        if (frameData != null) {
                            frameData.release(false);
                            frameData = null;
                        }
                        continue;
                    }
                } else {
                    if (frameData != null) {
                        frameData.release(false);
                    }
                    frameData = data;
                }
                if (frameData == null) {
                    continue;
                }

                try {
                    if (mShareType == 1) {
                        if (socket == null) {
                            socket = new Socket();
                            InetSocketAddress remoteAddr = new InetSocketAddress(frameData.address, 11111);
                            socket.connect(remoteAddr, 10000);//超过10秒连接不上算连接失败
                            socket.setKeepAlive(true);
                        }
                        outputStream = socket.getOutputStream();
                    } else if (mShareType == 2) {
                        if (localSocket == null) {
                            localSocket = new LocalSocket();
                            String socketName = mServerSocketName;
                            localSocket.connect(new LocalSocketAddress(mServerSocketName));
                            localSocket.setSoTimeout(30000);
                        }
                        outputStream = localSocket.getOutputStream();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    closeSockets();
                    outputStream = null;
                }

                // Type 3 sends through CastSettings and does not depend on any socket.
                if (mShareType == 3) {
                    mUsbTransmitterSDK.send(frameData.data, frameData.length);
                } else if (outputStream != null) {
                    try {
                        outputStream.write(frameData.data, 0, frameData.length);
                        outputStream.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Dropping both connections after a failed write makes the next frame
                        // reconnect.
                        try {
                            if (socket != null) {
                                socket.close();
                                socket = null;
                            }
                            if (localSocket != null) {
                                localSocket.close();
                                localSocket = null;
                            }
                        } catch (Exception ce) {
                            ce.printStackTrace();
                        }
                    }
                }
            }

            // The pool is cleared only if no newer thread has been installed, and the service's
            // reference is cleared only if it still points here. This keeps a restart from being
            // undone.
            closeSockets();
            if (mTouchRemoteClientServiceThread == null || mTouchRemoteClientServiceThread == this) {
                mBufferManager.clear();
            }
            currentThread = null;
            if (mTouchRemoteClientServiceThread == this) {
                mTouchRemoteClientServiceThread = null;
            }
        }

        private void closeSockets() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (localSocket != null) {
                    localSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
            localSocket = null;
        }

        /**
         * Besides clearing the flag, which the loop checks only between rounds, this interrupts
         * the loop thread.
         */
        public void stopThread() {
            mIsRunning = false;
            if (currentThread != null) {
                currentThread.interrupt();
                currentThread = null;
            }
        }
    }

    /**
     * Nothing is sent before setContext has provided a context.
     */
    private void sendToggleToolBarBroadcast() {
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent(ACTION_PPT_TOUCH_DOWN);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent, "com.rennovex.andisplay.safeBroadcastReceiver");
    }
}
