/*
 * Captures the device screen through a MediaProjection virtual display, encodes it as H.264 with
 * MediaCodec and sends each frame with a 28-byte header over one of three transports chosen by
 * connectionType: a TCP socket, a LocalSocket or the CastSettings sink. startEncoder has to run
 * before createVirtualDisplay, because the display draws into the encoder's input surface, either
 * directly or through an EglRenderer. Encoded output leaves either through the codec callback and
 * a single-thread executor, or through EncodeOutputThread into encodedQueue for StreamSendThread.
 * MirrorReceiveThread reads framed packets back over the same connection, and CameraSendThread
 * sends frames queued by enqueueData. All of these share the socket fields and configData.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import org.greenrobot.eventbus.EventBus;

import com.rennovex.andisplay.android.utils.BaseThread;
import com.rennovex.andisplay.utils.ByteUtil;
import com.rennovex.andisplay.android.utils.PrefUtils;
import com.rennovex.andisplay.android.utils.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * One instance drives one streaming session. Only the creation of the TCP socket is synchronized
 * on this instance. Every other shared field is read and written directly by the caller's thread,
 * the codec callback executor, the render thread and the inner threads.
 */
public class ScreenStreamer {
    public EncodeOutputThread encodeThread;
    public MirrorReceiveThread mirrorThread;
    /**
     * Codec config bytes waiting to be prepended to a frame. They are set by
     * onOutputFormatChanged, by the config branch of handleOutputBuffer or by StreamSendThread.
     * handleOutputBuffer clears them once it has prepended them.
     */
    public byte[] configData;
    /**
     * Created lazily by whichever of sendData or the inner threads connects first. stopStreaming
     * sets it back to null, so the next session opens a new connection.
     */
    public Socket socket;
    public LocalSocket localSocket;
    public CameraSendThread cameraThread;
    /**
     * Receives the frames read by MirrorReceiveThread. stopStreaming clears it, and while it is
     * null each received frame is dropped after it has been filled.
     */
    public StreamCallback listener;
    public MediaProjection mediaProjection;
    public VirtualDisplay virtualDisplay;
    public Surface inputSurface;
    public MediaCodec encoder;
    /**
     * width and height are the encoded size. computeResolution or setDefaultResolution fills them,
     * and the MediaFormat, the virtual display and every EglRenderer use them.
     */
    public int width;
    public int height;
    public int densityDpi;
    /**
     * Outside share-screen mode 4, the virtual display draws into this renderer's own surface and
     * the renderer draws into inputSurface. In mode 4 no renderer is made, and the display draws
     * into inputSurface directly.
     */
    public EglRenderer renderer;
    /**
     * Address that the TCP transport connects to on port 11104. It has to be set through setHost
     * before sendData or any inner thread first connects over connection type 1.
     */
    public String host;
    /**
     * Gate for both output paths. It is set true only after encoder.start, and restartEncoder
     * clears it before it releases the old codec, so buffers that arrive meanwhile are not
     * touched.
     */
    public boolean encoding = false;
    // encoded frames waiting to be sent by StreamSendThread
    public ArrayBlockingQueue encodedQueue = new ArrayBlockingQueue<>(5);
    // camera frames waiting to be sent by CameraSendThread
    public ArrayBlockingQueue cameraQueue = new ArrayBlockingQueue<>(5);
    /**
     * Filled by each dequeueOutputBuffer call in drainEncoder and read right after it, before the
     * next call overwrites it.
     */
    public MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * 1 sends over a TCP socket to host, 2 over a LocalSocket named in the connect params, and 3
     * through the CastSettings sink. The constructor reads it once from AppConfig.
     */
    public int connectionType = 1;
    /**
     * When this is true and the screen is on, frames for receiver types outside the exempt list
     * are replaced by the private.h264 asset before sending.
     */
    public boolean placeholderEnabled = false;
    public boolean enabled = true;
    /**
     * One worker thread, so the output buffers posted by the codec callback are handled one at a
     * time, in the order they were posted.
     */
    public final ExecutorService threadPool = Executors.newSingleThreadExecutor();
    /**
     * Stream of the current transport. Each sendData call fetches it again for types 1 and 2
     * before writing.
     */
    public OutputStream outputStream = null;
    /**
     * Async codec callback installed by startEncoder and restartEncoder. For each output buffer it
     * builds a header-prefixed packet and chooses between the real frame and an asset, based on
     * screen state, placeholderEnabled and receiver type.
     */
    public MediaCodec.Callback encoderCallback = new MediaCodec.Callback() {
        // Reference point for packet timestamps. It is taken when the ScreenStreamer is
        // constructed, not when encoding starts.
        public long startTime = System.currentTimeMillis();
        // Reused for every packet. The single-thread executor runs one handleOutputBuffer at a
        // time, so fills of this array never overlap.
        public byte[] header = new byte[28];
        public byte[] configBuffer = null;
        public byte[] frameBuffer = null;

        // Runs on the executor. It copies the codec buffer into a byte array, prepends any pending
        // configData, adds the header and passes the packet to sendData. It then releases the
        // buffer so the codec can refill it. Exceptions from building or sending are printed and
        // fall through to the release at the end.
        public final void handleOutputBuffer(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            // While encoding is false the method returns without reading or releasing the buffer.
            if (!ScreenStreamer.this.encoding) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            try {
                ByteBuffer outputBuffer = codec.getOutputBuffer(index);
                // A null buffer is handed back at once, so the codec gets the slot back.
                if (outputBuffer == null) {
                    try {
                        ScreenStreamer.this.encoder.releaseOutputBuffer(index, false);
                    } catch (IllegalStateException e2) {
                        e2.printStackTrace();
                    }
                    return;
                }
                // codec config (SPS/PPS) is kept and prepended to the next frame
                if (info.flags == 2) {
                    // Config bytes are stored, not sent. They go out in front of the next frame
                    // that follows.
                    this.configBuffer = new byte[info.size];
                    outputBuffer.get(this.configBuffer);
                    ScreenStreamer.this.configData = this.configBuffer;
                    try {
                        ScreenStreamer.this.encoder.releaseOutputBuffer(index, false);
                        return;
                    } catch (IllegalStateException e3) {
                        e3.printStackTrace();
                        return;
                    }
                }
                if (index >= 0) {
                    this.frameBuffer = new byte[info.size];
                    outputBuffer.get(this.frameBuffer);
                    // Pending config is prepended once and then cleared, so only the first frame
                    // after a config buffer or a format change carries it. Example: 30 config
                    // bytes and a 1000-byte frame give a 1030-byte payload.
                    if (ScreenStreamer.this.configData != null) {
                        ScreenStreamer screenStreamer = ScreenStreamer.this;
                        ByteBuffer byteBufferAllocate = ByteBuffer.allocate(screenStreamer.configData.length + this.frameBuffer.length);
                        byteBufferAllocate.put(ScreenStreamer.this.configData);
                        byteBufferAllocate.put(this.frameBuffer);
                        this.frameBuffer = byteBufferAllocate.array();
                        ScreenStreamer.this.configData = null;
                    }
                    // 28-byte header: length, timestamp in microseconds, reserved zeros
                    ByteUtil.int2BytesBe(this.frameBuffer.length + 24, this.header, 0);
                    // The length field just written counts what follows it, which is the 24
                    // remaining header bytes plus the payload. A 1030-byte payload gives 1054 and
                    // a 1058-byte packet. The timestamp is milliseconds since startTime times
                    // 1000, so 1.5 s after construction gives 1500000.
                    ByteUtil.long2Byte((currentTime - this.startTime) * 1000, this.header, 4);
                    ByteUtil.int2BytesBe(0, this.header, 8);
                    ByteUtil.int2BytesBe(0, this.header, 12);
                    ByteUtil.int2BytesBe(0, this.header, 16);
                    ByteUtil.int2BytesBe(0, this.header, 20);
                    ByteUtil.int2BytesBe(0, this.header, 24);
                    ByteBuffer byteBufferAllocate2 = ByteBuffer.allocate(this.header.length + this.frameBuffer.length);
                    byteBufferAllocate2.put(this.header);
                    byteBufferAllocate2.put(this.frameBuffer);
                    byte[] bArrArray = byteBufferAllocate2.array();
                    try {
                        KeyguardManager elkgManager = (KeyguardManager) ScreenStreamer.this.context.getSystemService("keyguard");
                        elkgManager.inKeyguardRestrictedInputMode();
                        PowerManager pm = (PowerManager) ScreenStreamer.this.context.getSystemService("power");
                        // With the screen off, receiver types outside the listed set (2, 1,
                        // pass-through types, 13, 23, 21, 33) get the screenoff.h264 asset,
                        // wrapped in a fresh header of the same layout. The listed types keep
                        // getting the real frame.
                        if (!pm.isScreenOn()) {
                            if (AppConfig.getInstance().getReceiverType() != 2 && AppConfig.getInstance().getReceiverType() != 1 && !ReceiverTypes.isPassThrough(AppConfig.getInstance().getReceiverType()) && AppConfig.getInstance().getReceiverType() != 13 && AppConfig.getInstance().getReceiverType() != 23 && AppConfig.getInstance().getReceiverType() != 21 && AppConfig.getInstance().getReceiverType() != 33) {
                                // If the asset can't be read, readAsset returns null. bytes.length
                                // then throws, and the catch below prints it, so nothing is sent
                                // for this buffer.
                                byte[] bytes = ScreenStreamer.this.readAsset("screenoff.h264");
                                ByteUtil.int2BytesBe(bytes.length + 24, this.header, 0);
                                ByteUtil.long2Byte((currentTime - this.startTime) * 1000, this.header, 4);
                                ByteUtil.int2BytesBe(0, this.header, 8);
                                ByteUtil.int2BytesBe(0, this.header, 12);
                                ByteUtil.int2BytesBe(0, this.header, 16);
                                ByteUtil.int2BytesBe(0, this.header, 20);
                                ByteUtil.int2BytesBe(0, this.header, 24);
                                ByteBuffer byteBufferAllocate3 = ByteBuffer.allocate(this.header.length + bytes.length);
                                byteBufferAllocate3.put(this.header);
                                byteBufferAllocate3.put(bytes);
                                byte[] bArrArray2 = byteBufferAllocate3.array();
                                ScreenStreamer.this.sendData(bArrArray2);
                            } else {
                                ScreenStreamer.this.sendData(bArrArray);
                            }
                        } else if (!ScreenStreamer.this.placeholderEnabled) {
                            ScreenStreamer.this.sendData(bArrArray);
                        } else if (AppConfig.getInstance().getReceiverType() != 2 && AppConfig.getInstance().getReceiverType() != 1 && !ReceiverTypes.isPassThrough(AppConfig.getInstance().getReceiverType()) && AppConfig.getInstance().getReceiverType() != 13 && AppConfig.getInstance().getReceiverType() != 23 && AppConfig.getInstance().getReceiverType() != 21 && AppConfig.getInstance().getReceiverType() != 33) {
                            byte[] bytes2 = ScreenStreamer.this.readAsset("private.h264");
                            ByteUtil.int2BytesBe(bytes2.length + 24, this.header, 0);
                            ByteUtil.long2Byte((currentTime - this.startTime) * 1000, this.header, 4);
                            ByteUtil.int2BytesBe(0, this.header, 8);
                            ByteUtil.int2BytesBe(0, this.header, 12);
                            ByteUtil.int2BytesBe(0, this.header, 16);
                            ByteUtil.int2BytesBe(0, this.header, 20);
                            ByteUtil.int2BytesBe(0, this.header, 24);
                            ByteBuffer byteBufferAllocate4 = ByteBuffer.allocate(this.header.length + bytes2.length);
                            byteBufferAllocate4.put(this.header);
                            byteBufferAllocate4.put(bytes2);
                            byte[] bArrArray3 = byteBufferAllocate4.array();
                            ScreenStreamer.this.sendData(bArrArray3);
                        } else {
                            ScreenStreamer.this.sendData(bArrArray);
                        }
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                }
            } catch (Exception e5) {
                e5.printStackTrace();
            }
            try {
                ScreenStreamer.this.encoder.releaseOutputBuffer(index, false);
            } catch (IllegalStateException e6) {
                e6.printStackTrace();
            }
        }

        @Override // android.media.MediaCodec.Callback
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            e.toString();
        }

        @Override // android.media.MediaCodec.Callback
        public void onInputBufferAvailable(MediaCodec codec, int index) {
        }

        // Hands the buffer to the executor instead of handling it here, so the socket write in
        // sendData runs off the codec's callback thread.
        @Override // android.media.MediaCodec.Callback
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            ScreenStreamer.this.threadPool.execute(() -> handleOutputBuffer(codec, index, info));
        }

        // Builds a new configData array sized for the csd-0 and csd-1 buffers of the new format,
        // for handleOutputBuffer to prepend to the next frame. If either buffer is missing,
        // configData keeps its previous value.
        @Override // android.media.MediaCodec.Callback
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            MediaFormat outputFormat = format;
            ByteBuffer sps = outputFormat.getByteBuffer("csd-0");
            ByteBuffer pps = outputFormat.getByteBuffer("csd-1");
            if (sps != null && pps != null) {
                ScreenStreamer.this.configData = new byte[sps.remaining() + pps.remaining()];
                sps.get(ScreenStreamer.this.configData, 0, sps.remaining());
                pps.get(ScreenStreamer.this.configData, sps.remaining(), pps.remaining());
            }
        }
    };
    /**
     * frameRate, resolutionMode, bitRate and iFrameInterval are read from AppConfig when the
     * instance is built. computeResolution reloads all four before each encoder start.
     */
    public int frameRate = AppConfig.getInstance().getFrameRate();
    public boolean fillHeight = false;
    public int resolutionMode = AppConfig.getInstance().getResolutionMode();
    public int bitRate = AppConfig.getInstance().getBitrate();
    public int iFrameInterval = AppConfig.getInstance().getIFrameInterval();
    public Context context;
    public MediaProjectionManager projectionManager;
    /**
     * localSocketName and sink are set only in the constructor, for connection types 2 and 3
     * respectively.
     */
    public String localSocketName;
    public CastSettings sink;

    /**
     * Keeps the application context rather than the one passed in, and fixes connectionType for
     * sendData and the inner threads. computeResolution still asks AppConfig for the connection
     * type directly.
     */
    @TargetApi(21)
    public ScreenStreamer(Context context) {
        this.context = context.getApplicationContext();
        this.projectionManager = AppConfig.getInstance().getProjectionManager();
        this.connectionType = AppConfig.getInstance().getConnectionType();
        if (this.connectionType == 2) {
            // The fourth connect parameter names the LocalSocket.
            String mSocket = AppConfig.getInstance().getConnectParams()[3];
            this.localSocketName = mSocket;
        }
        if (this.connectionType == 3) {
            CastSettings typeSettings = CastSettings.getInstance();
            this.sink = typeSettings;
        }
    }

    /**
     * Treats the device as large when its configured size class is large or above, or when the
     * diagonal worked out from pixels and dpi is at least 7 inches. Example: 1080x2400 pixels at
     * 400 dpi on both axes gives 2.7 and 6.0 inches, a diagonal of about 6.58, so only the size
     * class decides.
     */
    public static boolean isLargeScreen(Context context) {
        // The low four bits of screenLayout hold the size class, where 3 and above mean large or
        // extra large.
        int screenLayout = context.getResources().getConfiguration().screenLayout & 15;
        boolean isLarge = screenLayout >= 3;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        // widthPixels is an int and xdpi a float, so this division is done in floating point and
        // keeps the fraction.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2.0d);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2.0d);
        double screenInches = Math.sqrt(x + y);
        return isLarge || screenInches >= 7.0d;
    }

    /**
     * Stops the mirror thread from reading without ending it. startMirrorThread resumes it with
     * setRunning(true).
     */
    public void pauseMirror() {
        MirrorReceiveThread mirrorReceiveThread = this.mirrorThread;
        if (mirrorReceiveThread != null) {
            mirrorReceiveThread.setRunning(false);
        }
    }

    /**
     * Tears down the codec, its input surface, the virtual display and then the projection, in
     * that order. A failure in the codec steps is printed and leaves encoder non-null, but the
     * later steps still run. With the projection nulled, the next createVirtualDisplay takes it
     * from AppConfig again.
     */
    @TargetApi(21)
    public void releaseEncoder() {
        MediaCodec mediaCodec = this.encoder;
        if (mediaCodec != null) {
            try {
                mediaCodec.flush();
                this.encoder.stop();
                this.encoder.setCallback((MediaCodec.Callback) null);
                this.encoder.release();
                this.encoder = null;
            } catch (Exception e) {
                e.printStackTrace();
                e.toString();
            }
        }
        Surface surface = this.inputSurface;
        if (surface != null) {
            surface.release();
        }
        if (this.virtualDisplay != null) {
            this.virtualDisplay.release();
            this.virtualDisplay = null;
        }
        if (this.mediaProjection != null) {
            this.mediaProjection.stop();
            this.mediaProjection = null;
        }
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * Connects lazily on the first call. Type 1 opens a socket to host port 11104 with a 5 s
     * connect timeout and keep-alive, and type 2 opens a LocalSocket. Type 3 skips this and sends
     * through the sink. Connect errors are printed rather than thrown, so only an IOException from
     * the write reaches the caller, where handleOutputBuffer catches it.
     */
    public void sendData(byte[] data) throws IOException {
        try {
            int type = this.connectionType;
            if (type == 1) {
                // The inner threads create the socket with the same check under the same lock, so
                // whichever connects first sets the one socket they all use.
                synchronized (this) {
                    if (this.socket == null) {
                        this.socket = new Socket();
                        InetSocketAddress address = new InetSocketAddress(this.host, 11104);
                        this.socket.connect(address, 5000);
                        this.socket.setKeepAlive(true);
                    }
                }
                this.outputStream = this.socket.getOutputStream();
            } else if (type == 2) {
                if (this.localSocket == null) {
                    this.localSocket = new LocalSocket();
                    this.localSocket.connect(new LocalSocketAddress(this.localSocketName));
                }
                this.outputStream = this.localSocket.getOutputStream();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (this.connectionType == 3) {
            this.sink.send(data, data.length);
        } else {
            this.outputStream.write(data);
        }
    }

    /**
     * Posts ControlEvent type 8 with the display's real pixel size, including system bars, not the
     * encoded width and height. startEncoder and restartEncoder call it right after
     * computeResolution.
     */
    public void postScreenSize() {
        ControlEvent event = new ControlEvent();
        event.type = 8;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) this.context.getSystemService("window");
        Display defaultDisplay = windowManager.getDefaultDisplay();
        defaultDisplay.getRealMetrics(metrics);
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        event.arg1 = w;
        event.arg2 = h;
        EventBus.getDefault().post(event);
    }

    /**
     * Sets width and height to a fixed 1080x1920 in vertical mode or 1920x1080 otherwise, and
     * densityDpi from dpi. computeResolution overwrites width and height on the next encoder
     * start.
     */
    public void setDefaultResolution(int w, int h, int dpi) {
        if (PrefUtils.isVerticalMode()) {
            this.width = 1080;
            this.height = 1920;
        } else {
            this.width = 1920;
            this.height = 1080;
        }
        this.densityDpi = dpi;
    }

    public void setListener(StreamCallback listener) {
        this.listener = listener;
    }

    public void setPlaceholderEnabled(boolean enabled) {
        this.placeholderEnabled = enabled;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Sets only these fields. computeResolution reloads frameRate and resolutionMode from
     * AppConfig on the next start, so the values set here hold only until then.
     */
    public void setEncodingParams(boolean fillHeight, int frameRate, int resolution) {
        this.frameRate = frameRate;
        this.fillHeight = fillHeight;
        this.resolutionMode = resolution;
    }

    /**
     * Saves all four settings to AppConfig for the next encoder start, and applies bitrate and
     * I-frame interval to a running encoder at once. Resolution and frame rate change only when
     * computeResolution runs again. A failure of setParameters is swallowed.
     */
    public void updateEncoderParams(boolean fillHeight, int frameRate, int resolution, int interval, int bitrate) {
        this.fillHeight = fillHeight;
        AppConfig.getInstance().setResolutionMode(resolution);
        AppConfig.getInstance().setFrameRate(frameRate);
        AppConfig.getInstance().setBitrate(bitrate);
        AppConfig.getInstance().setIFrameInterval(interval);
        try {
            Bundle params = new Bundle();
            params.putInt("video-bitrate", bitrate);
            params.putInt("i-frame-interval", interval);
            MediaCodec mediaCodec = this.encoder;
            if (mediaCodec != null) {
                mediaCodec.setParameters(params);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts at most one camera thread. A call while the field is set does nothing.
     */
    public void startCameraThread() {
        if (this.cameraThread == null) {
            this.cameraThread = new CameraSendThread();
            this.cameraThread.start();
        }
    }

    /**
     * Creates and starts the thread on the first call. Later calls only set running again, which
     * undoes pauseMirror.
     */
    public void startMirrorThread() {
        if (this.mirrorThread == null) {
            this.mirrorThread = new MirrorReceiveThread();
            this.mirrorThread.start();
            StreamCallback streamCallback = this.listener;
            if (streamCallback != null) {
                setListener(streamCallback);
                return;
            }
            return;
        }
        this.mirrorThread.setRunning(true);
    }

    /**
     * Makes a new thread the first time. After that it only calls setSending(true) on the existing
     * thread, which matters for the share-screen mode 4 loop.
     */
    public void startEncodeThread() {
        EncodeOutputThread encodeOutputThread = this.encodeThread;
        if (encodeOutputThread == null) {
            this.encodeThread = new EncodeOutputThread();
            this.encodeThread.start();
        } else {
            encodeOutputThread.setSending(true);
        }
    }

    /**
     * Needs startEncoder first, because it mirrors the screen at width, height and densityDpi into
     * inputSurface. In share-screen mode 4 it does so directly; otherwise it goes through the
     * EglRenderer's own surface. In the renderer case it also starts a thread that runs the
     * renderer's loop, and a RuntimeException from that loop ends the thread quietly.
     */
    @TargetApi(21)
    public void createVirtualDisplay() {
        // Reuses the projection across calls. releaseEncoder nulls it, so the next call takes it
        // from AppConfig again.
        if (this.mediaProjection == null) {
            this.mediaProjection = AppConfig.getInstance().getMediaProjection();
        }
        if (PrefUtils.getShareScreenMode() == 4) {
            this.virtualDisplay = this.mediaProjection.createVirtualDisplay("record_screen", this.width, this.height, this.densityDpi, 16, this.inputSurface, null, null);
        } else {
            // startEncoder normally creates the renderer; this line covers a renderer that is
            // still null here.
            if (this.renderer == null) {
                this.renderer = new EglRenderer(this.inputSurface, this.width, this.height, this.frameRate);
            }
            MediaProjection mediaProjection = this.mediaProjection;
            this.virtualDisplay = mediaProjection.createVirtualDisplay("record_screen", this.width, this.height, this.densityDpi, 16, this.renderer.getSurface(), null, null);
            new Thread() {
                @Override // java.lang.Thread, java.lang.Runnable
                public void run() {
                    super.run();
                    if (ScreenStreamer.this.renderer == null) {
                        ScreenStreamer screenStreamer = ScreenStreamer.this;
                        screenStreamer.renderer = new EglRenderer(screenStreamer.inputSurface, ScreenStreamer.this.width, ScreenStreamer.this.height, ScreenStreamer.this.frameRate);
                    }
                    ScreenStreamer.this.renderer.setFrameListener(new EglRenderer.FrameListener() {
                        @Override // unnamed.EglRenderer.FrameListener
                        public void onFrame() {
                        }
                    });
                    try {
                        ScreenStreamer.this.renderer.runLoop();
                    } catch (RuntimeException e) {
                    }
                }
            }.start();
        }
    }

    /**
     * Stops the encode thread, which also stops the send thread and the renderer loop, and then
     * the mirror thread, which closes both sockets. The sockets are closed again if set and
     * nulled, so the next sendData or thread start reconnects. The listener is cleared last.
     */
    public void stopStreaming() {
        stopEncodeThread();
        stopMirrorThread();
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (this.localSocket != null) {
            try {
                this.localSocket.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        this.socket = null;
        this.localSocket = null;
        clearListener();
    }

    /**
     * Nulling the field lets startCameraThread create a fresh thread later.
     */
    public void stopCameraThread() {
        CameraSendThread cameraSendThread = this.cameraThread;
        if (cameraSendThread != null) {
            cameraSendThread.stopThread();
            this.cameraThread = null;
        }
    }

    /**
     * The thread's stopThread closes the shared socket and LocalSocket, which also ends any
     * sending over them until stopStreaming nulls them.
     */
    public void stopMirrorThread() {
        MirrorReceiveThread mirrorReceiveThread = this.mirrorThread;
        if (mirrorReceiveThread != null) {
            mirrorReceiveThread.stopThread();
            this.mirrorThread.setRunning(false);
            this.mirrorThread = null;
        }
    }

    /**
     * stopThread also stops the StreamSendThread and the renderer loop. The field is nulled, so
     * startEncodeThread makes a new thread next time.
     */
    public void stopEncodeThread() {
        EncodeOutputThread encodeOutputThread = this.encodeThread;
        if (encodeOutputThread != null) {
            encodeOutputThread.stopThread();
            this.encodeThread.setSending(false);
            this.encodeThread = null;
        }
    }

    /**
     * Applies a new bitrate to the running codec without restarting it, and returns false without
     * changing anything when no encoder exists. Unlike updateEncoderParams, it does not save the
     * value to AppConfig.
     */
    public boolean setBitrate(int bitrate) {
        if (this.encoder == null) {
            return false;
        }
        Bundle params = new Bundle();
        params.putInt("video-bitrate", bitrate);
        this.encoder.setParameters(params);
        return true;
    }

    /**
     * Blocks the caller while five camera frames are already waiting, until CameraSendThread takes
     * one. If the wait is interrupted, this frame is dropped.
     */
    public void enqueueData(byte[] data) {
        ArrayBlockingQueue queue = this.cameraQueue;
        if (queue != null) {
            try {
                queue.put(data);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // rounds value up to a multiple of alignment (a power of two)
    public final int alignUp(int value, int alignment) {
        // Example: alignUp(486, 16) computes 486 + 15 = 501 and masks it with ~15, giving 496. A
        // value that is already a multiple, such as 480, stays 480.
        return ((alignment - 1) + value) & (~(alignment - 1));
    }

    /**
     * Reads the real display size and the settings, then chooses the encoded width and height. The
     * first branch handles presets, where resolutionMode is not 0 and the solution mode is neither
     * 1 nor 2. The rest handles solution modes with or without fill height. Sizes are either fixed
     * presets or the screen's aspect ratio scaled to one fixed side and rounded to a multiple of
     * 16, up with alignUp or down with a modulo. If no branch matches, width and height keep their
     * previous values.
     */
    public final void computeResolution() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) this.context.getSystemService("window");
        Display defaultDisplay = windowManager.getDefaultDisplay();
        defaultDisplay.getRealMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Reloads the settings, so values set through setEncodingParams give way to what AppConfig
        // holds now.
        this.resolutionMode = AppConfig.getInstance().getResolutionMode();
        AppConfig.getInstance().getResolutionMode();
        PrefUtils.getSolutionMode();
        this.frameRate = AppConfig.getInstance().getFrameRate();
        this.bitRate = AppConfig.getInstance().getBitrate();
        this.iFrameInterval = AppConfig.getInstance().getIFrameInterval();
        // The preset checks below run in sequence rather than as else-if, so a later match
        // overwrites an earlier one. With resolutionMode 3 and solution mode 1080, the result is
        // the 1080 preset.
        if (this.resolutionMode != 0 && PrefUtils.getSolutionMode() != 1 && PrefUtils.getSolutionMode() != 2) {
            if (this.resolutionMode == 3) {
                // Portrait output is used only when fill height is both chosen and allowed and the
                // screen is taller than wide. Otherwise the preset stays landscape.
                if (PrefUtils.getFillHeightOption() && AppConfig.getInstance().isFillHeightAllowed()) {
                    if (screenHeight > screenWidth) {
                        this.width = 480;
                        this.height = 848;
                    } else {
                        this.width = 848;
                        this.height = 480;
                    }
                } else {
                    this.width = 848;
                    this.height = 480;
                }
            }
            if (PrefUtils.getSolutionMode() == 720 || this.resolutionMode == 4) {
                if (PrefUtils.getFillHeightOption() && AppConfig.getInstance().isFillHeightAllowed()) {
                    if (screenHeight > screenWidth) {
                        // Receiver type 21 gets 608x1080 for portrait in place of the larger
                        // preset.
                        if (AppConfig.getInstance().getReceiverType() == 21) {
                            this.width = 608;
                            this.height = 1080;
                        } else {
                            this.width = 720;
                            this.height = 1280;
                        }
                    } else {
                        this.width = 1280;
                        this.height = 720;
                    }
                } else {
                    this.width = 1280;
                    this.height = 720;
                }
            }
            if (PrefUtils.getSolutionMode() == 1080 || this.resolutionMode == 5) {
                if (PrefUtils.getFillHeightOption() && AppConfig.getInstance().isFillHeightAllowed()) {
                    if (screenHeight > screenWidth) {
                        if (AppConfig.getInstance().getReceiverType() == 21) {
                            this.width = 608;
                            this.height = 1080;
                        } else {
                            this.width = 1080;
                            this.height = 1920;
                        }
                    } else {
                        this.width = 1920;
                        this.height = 1080;
                    }
                } else {
                    this.width = 1920;
                    this.height = 1080;
                }
            }
            String str25 = "TovaTestForcescreen:screenWidth:" + this.width + "screenHeight:" + this.height;
            return;
        }
        PrefUtils.getFillHeightOption();
        AppConfig.getInstance().isFillHeightAllowed();
        // Fill-height branch: the output follows the screen's orientation and aspect ratio.
        // Without fill height, the branches further down give fixed landscape presets or a frame
        // 720 high.
        if (PrefUtils.getFillHeightOption() && AppConfig.getInstance().isFillHeightAllowed()) {
            PrefUtils.getSolutionMode();
            if (PrefUtils.getSolutionMode() == 1080) {
                if (screenHeight > screenWidth) {
                    if (AppConfig.getInstance().getReceiverType() == 21) {
                        this.width = 608;
                        this.height = 1080;
                    } else {
                        this.width = 1080;
                        this.height = 1920;
                    }
                    String str = "MiraTest竖屏 windowHeight=" + this.height + " windowWidth=" + this.width;
                } else {
                    if (AppConfig.getInstance().getReceiverType() == 20) {
                        this.width = 1280;
                        this.height = 720;
                    } else {
                        this.width = 1920;
                        this.height = 1080;
                    }
                    String str2 = "MiraTest横屏 windowHeight=" + this.height + " windowWidth=" + this.width;
                }
            } else if (PrefUtils.getSolutionMode() == 720) {
                if (screenHeight > screenWidth) {
                    if (AppConfig.getInstance().getReceiverType() == 21) {
                        this.width = 608;
                        this.height = 1080;
                    } else {
                        this.width = 720;
                        this.height = 1280;
                    }
                    String str3 = "MiraTest竖屏 windowHeight=" + this.height + " windowWidth=" + this.width;
                } else {
                    this.width = 1280;
                    this.height = 720;
                    String str4 = "MiraTest横屏 windowHeight=" + this.height + " windowWidth=" + this.width;
                }
            } else if (PrefUtils.getSolutionMode() == 1) {
                // Solution mode 1: portrait screens get a frame 1080 high (1920 over connection
                // type 3), with the width scaled to keep the aspect ratio and rounded up to 16.
                // Example: a 1080x2400 portrait screen over type 1 gives alignUp(1080*1080/2400 =
                // 486, 16) = 496, so 496x1080.
                String str5 = "MiraTestscreenWidth=" + screenWidth + " screenHeight=" + screenHeight;
                String str6 = "MiraTestReceiverType=" + AppConfig.getInstance().getReceiverType();
                // Receiver types 2, 9 and 13 go to the else branch below, which skips the fixed
                // 720p sizes for type 17 but otherwise sizes the same way.
                if (AppConfig.getInstance().getReceiverType() != 2 && AppConfig.getInstance().getReceiverType() != 9 && AppConfig.getInstance().getReceiverType() != 13) {
                    if (AppConfig.getInstance().getReceiverType() == 17) {
                        if (screenHeight > screenWidth) {
                            this.width = 720;
                            this.height = 1280;
                            String str9 = "MiraTest竖屏 windowHeight=" + this.height + " windowWidth=" + this.width;
                        } else {
                            this.width = 1280;
                            this.height = 720;
                            String str10 = "MiraTest横屏 windowHeight=" + this.height + " windowWidth=" + this.width;
                        }
                    } else if (screenHeight > screenWidth) {
                        if (AppConfig.getInstance().getConnectionType() == 3) {
                            this.width = alignUp((screenWidth * 1920) / screenHeight, 16);
                            this.height = 1920;
                        } else {
                            this.width = alignUp((screenWidth * 1080) / screenHeight, 16);
                            this.height = 1080;
                        }
                        String str11 = "MiraTest竖屏 windowHeight=" + this.height + " windowWidth=" + this.width;
                    } else {
                        // Landscape: receiver type 20 gets 1280x720. Large screens keep height
                        // 1080 and round the scaled width down to 16, while others keep width 1920
                        // and round the scaled height up. Example: a large 2000x1200 screen gives
                        // 1800 minus 1800 % 16 = 8, so 1792x1080. A 2400x1080 phone gives
                        // alignUp(864, 16) = 864, so 1920x864.
                        if (AppConfig.getInstance().getReceiverType() == 20) {
                            this.width = 1280;
                            this.height = 720;
                        } else if (isLargeScreen(this.context)) {
                            this.width = ((screenWidth * 1080) / screenHeight) - (((screenWidth * 1080) / screenHeight) % 16);
                            this.height = 1080;
                        } else {
                            this.height = alignUp((screenHeight * 1920) / screenWidth, 16);
                            this.width = 1920;
                        }
                        String str12 = "MiraTest横屏 windowHeight=" + this.height + " windowWidth=" + this.width;
                    }
                } else if (screenHeight > screenWidth) {
                    if (AppConfig.getInstance().getConnectionType() == 3) {
                        this.width = alignUp((screenWidth * 1920) / screenHeight, 16);
                        this.height = 1920;
                    } else {
                        this.width = alignUp((screenWidth * 1080) / screenHeight, 16);
                        this.height = 1080;
                    }
                    String str7 = "MiraTest竖屏 windowHeight=" + this.height + " windowWidth=" + this.width;
                } else {
                    if (isLargeScreen(this.context)) {
                        this.width = ((screenWidth * 1080) / screenHeight) - (((screenWidth * 1080) / screenHeight) % 16);
                        this.height = 1080;
                    } else {
                        this.height = alignUp((screenHeight * 1920) / screenWidth, 16);
                        this.width = 1920;
                    }
                    String str8 = "MiraTest横屏 windowHeight=" + this.height + " windowWidth=" + this.width;
                }
            } else if (PrefUtils.getSolutionMode() == 2) {
                // Solution mode 2 aims higher: portrait frames 1920 high and landscape frames 2560
                // wide. Receiver type 23 mostly gets a 720-wide portrait frame and the
                // solution-mode-1 landscape sizing instead. Example: a 2400x1080 landscape screen
                // gives alignUp(1080*2560/2400 = 1152, 16) = 1152, so 2560x1152.
                String str13 = "MiraTestscreenWidth=" + screenWidth + " screenHeight=" + screenHeight;
                String str14 = "MiraTestReceiverType=" + AppConfig.getInstance().getReceiverType();
                // Receiver types 2, 9 and 13 go to the else branch below. There, portrait frames
                // are 720 wide unless the connection type is 3, and landscape frames use the
                // solution-mode-1 sizing.
                if (AppConfig.getInstance().getReceiverType() != 2 && AppConfig.getInstance().getReceiverType() != 9 && AppConfig.getInstance().getReceiverType() != 13) {
                    if (AppConfig.getInstance().getReceiverType() == 17) {
                        if (screenHeight > screenWidth) {
                            this.width = 720;
                            this.height = 1280;
                            String str17 = "MiraTest竖屏 windowHeight=" + this.height + " windowWidth=" + this.width;
                        } else {
                            this.width = 1280;
                            this.height = 720;
                            String str18 = "MiraTest横屏 windowHeight=" + this.height + " windowWidth=" + this.width;
                        }
                    } else if (screenHeight > screenWidth) {
                        if (isLargeScreen(this.context)) {
                            if (AppConfig.getInstance().getReceiverType() == 23) {
                                this.width = 720;
                                // Width is fixed at 720 and the scaled height is rounded down to
                                // 16. Example: 1080x2400 gives 2400*720/1080 = 1600, already a
                                // multiple of 16, so 720x1600.
                                this.height = ((screenHeight * 720) / screenWidth) - (((screenHeight * 720) / screenWidth) % 16);
                            } else {
                                this.width = alignUp((screenWidth * 1920) / screenHeight, 16);
                                this.height = 1920;
                            }
                        } else if (AppConfig.getInstance().getReceiverType() == 23) {
                            if (AppConfig.getInstance().getConnectionType() == 3) {
                                this.width = alignUp((screenWidth * 1920) / screenHeight, 16);
                                this.height = 1920;
                            } else {
                                this.width = 720;
                                this.height = ((screenHeight * 720) / screenWidth) - (((screenHeight * 720) / screenWidth) % 16);
                            }
                        } else {
                            this.width = alignUp((screenWidth * 1920) / screenHeight, 16);
                            this.height = 1920;
                        }
                        String str19 = "MiraTest竖屏 windowHeight=" + this.height + " windowWidth=" + this.width;
                    } else {
                        if (AppConfig.getInstance().getReceiverType() == 20) {
                            this.width = 1280;
                            this.height = 720;
                        } else if (AppConfig.getInstance().getReceiverType() == 23) {
                            if (isLargeScreen(this.context)) {
                                this.width = ((screenWidth * 1080) / screenHeight) - (((screenWidth * 1080) / screenHeight) % 16);
                                this.height = 1080;
                            } else {
                                this.height = alignUp((screenHeight * 1920) / screenWidth, 16);
                                this.width = 1920;
                            }
                        } else {
                            this.height = alignUp((screenHeight * 2560) / screenWidth, 16);
                            this.width = 2560;
                        }
                        String str20 = "MiraTest横屏 windowHeight=" + this.height + " windowWidth=" + this.width;
                    }
                } else if (screenHeight > screenWidth) {
                    if (AppConfig.getInstance().getConnectionType() == 3) {
                        this.width = alignUp((screenWidth * 1920) / screenHeight, 16);
                        this.height = 1920;
                    } else {
                        this.width = 720;
                        this.height = ((screenHeight * 720) / screenWidth) - (((screenHeight * 720) / screenWidth) % 16);
                    }
                    String str15 = "MiraTest竖屏 windowHeight=" + this.height + " windowWidth=" + this.width;
                } else {
                    if (isLargeScreen(this.context)) {
                        this.width = ((screenWidth * 1080) / screenHeight) - (((screenWidth * 1080) / screenHeight) % 16);
                        this.height = 1080;
                    } else {
                        this.height = alignUp((screenHeight * 1920) / screenWidth, 16);
                        this.width = 1920;
                    }
                    String str16 = "MiraTest横屏 windowHeight=" + this.height + " windowWidth=" + this.width;
                }
            }
        } else if (PrefUtils.getSolutionMode() == 1080) {
            // Without fill height, the 1080 and 720 modes give landscape 1920x1080 and 1280x720
            // whatever the screen's orientation.
            this.width = 1920;
            this.height = 1080;
            String str21 = "MiraTest无占满高度 windowHeight=" + this.height + " windowWidth=" + this.width;
        } else if (PrefUtils.getSolutionMode() == 720) {
            this.width = 1280;
            this.height = 720;
            String str22 = "MiraTest无占满高度 windowHeight=" + this.height + " windowWidth=" + this.width;
        } else if (PrefUtils.getSolutionMode() == 1) {
            // Without fill height, solution modes 1 and 2 give a frame 720 high whose width is the
            // screen's long side scaled to 720 and rounded down to 16. The frame is
            // landscape-shaped either way. Example: a 1080x2400 portrait screen gives
            // 2400*720/1080 = 1600, so 1600x720.
            if (AppConfig.getInstance().getReceiverType() == 2 || AppConfig.getInstance().getReceiverType() == 9) {
                if (screenHeight > screenWidth) {
                    this.width = ((screenHeight * 720) / screenWidth) - (((screenHeight * 720) / screenWidth) % 16);
                    this.height = 720;
                } else {
                    this.width = ((screenWidth * 720) / screenHeight) - (((screenWidth * 720) / screenHeight) % 16);
                    this.height = 720;
                }
            } else if (screenHeight > screenWidth) {
                this.width = ((screenHeight * 720) / screenWidth) - (((screenHeight * 720) / screenWidth) % 16);
                this.height = 720;
            } else {
                this.width = ((screenWidth * 720) / screenHeight) - (((screenWidth * 720) / screenHeight) % 16);
                this.height = 720;
            }
        } else if (PrefUtils.getSolutionMode() == 2) {
            if (AppConfig.getInstance().getReceiverType() == 2 || AppConfig.getInstance().getReceiverType() == 9) {
                if (screenHeight > screenWidth) {
                    this.width = ((screenHeight * 720) / screenWidth) - (((screenHeight * 720) / screenWidth) % 16);
                    this.height = 720;
                } else {
                    this.width = ((screenWidth * 720) / screenHeight) - (((screenWidth * 720) / screenHeight) % 16);
                    this.height = 720;
                }
            } else if (screenHeight > screenWidth) {
                this.width = ((screenHeight * 720) / screenWidth) - (((screenHeight * 720) / screenWidth) % 16);
                this.height = 720;
            } else {
                this.width = ((screenWidth * 720) / screenHeight) - (((screenWidth * 720) / screenHeight) % 16);
                this.height = 720;
            }
        }
        String str26 = "Forcescreen2:screenWidth:" + this.width + "screenHeight:" + this.height;
    }

    /**
     * Returns null for a null bitmap. PNG is lossless, so the quality argument of 100 has no
     * effect on the output.
     */
    public byte[] bitmapToPng(Bitmap bmp) {
        if (bmp != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            return baos.toByteArray();
        }
        return null;
    }

    /**
     * Computes the size and posts it even when an encoder already exists. If none exists, it
     * creates, configures and starts one with an input surface and, outside share-screen mode 4, a
     * new EglRenderer on that surface. It returns 1 when started and 0 when an encoder already
     * existed. It returns -1 when no codec could be created, -2 when configure rejected the format
     * and -3 for any other configure failure. Bitrate, frame rate and I-frame interval come
     * straight from AppConfig.
     */
    @TargetApi(18)
    public int startEncoder() {
        computeResolution();
        postScreenSize();
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", this.width, this.height);
        AppConfig.getInstance().getBitrate();
        format.setInteger("bitrate", AppConfig.getInstance().getBitrate());
        AppConfig.getInstance().getFrameRate();
        format.setInteger("frame-rate", AppConfig.getInstance().getFrameRate());
        format.setInteger("color-format", 2130708361);
        format.setInteger("i-frame-interval", AppConfig.getInstance().getIFrameInterval());
        AppConfig.getInstance().getIFrameInterval();
        int result;
        if (this.encoder == null) {
            try {
                // For the listed model strings, the first three only above SDK 33, the codec named
                // OMX.google.h264.encoder is chosen unless the receiver type is 23, 14 or 24.
                // Every other case takes the default AVC encoder.
                if ((Build.VERSION.SDK_INT > 33 && SystemUtil.getSystemModel().equals("2206123SC"))
                        || (Build.VERSION.SDK_INT > 33 && SystemUtil.getSystemModel().equals("2206122SC"))
                        || (Build.VERSION.SDK_INT > 33 && SystemUtil.getSystemModel().equals("2312CRAD3C"))
                        || SystemUtil.getSystemModel().equals("MNA-AL00")
                        || SystemUtil.getSystemModel().equals("MNA-ALOO")
                        || SystemUtil.getSystemModel().equals("CET-AL00")
                        || SystemUtil.getSystemModel().equals("CET-ALOO")
                        || SystemUtil.getSystemModel().equals("LNA-AL00")
                        || SystemUtil.getSystemModel().equals("LNA-ALOO")
                        || SystemUtil.getSystemModel().equals("BTK-W00")
                        || SystemUtil.getSystemModel().equals("BTK-WOO")
                        || SystemUtil.getSystemModel().equals("23049RAD8C")
                        || SystemUtil.getSystemModel().equals("DCO-AL00")
                        || SystemUtil.getSystemModel().equals("DCO-ALOO")
                        || SystemUtil.getSystemModel().equals("ALT-AL00")
                        || SystemUtil.getSystemModel().equals("ALT-ALOO")
                        || SystemUtil.getSystemModel().equals("2312DRA50C")
                        || SystemUtil.getSystemModel().equals("2312DRA5OC")
                        || SystemUtil.getSystemModel().equals("21121210G")) {
                    if (AppConfig.getInstance().getReceiverType() == 23 || AppConfig.getInstance().getReceiverType() == 14 || AppConfig.getInstance().getReceiverType() == 24) {
                        this.encoder = MediaCodec.createEncoderByType("video/avc");
                    } else {
                        this.encoder = MediaCodec.createByCodecName("OMX.google.h264.encoder");
                    }
                } else {
                    this.encoder = MediaCodec.createEncoderByType("video/avc");
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
            try {
                MediaCodec mediaCodec = this.encoder;
                result = 1;
                // Flag 1 configures the codec as an encoder. The input surface can only be created
                // after configure and before start, which fixes the order of the next steps.
                mediaCodec.configure(format, null, null, 1);
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
                return -2;
            } catch (Exception e3) {
                e3.printStackTrace();
                return -3;
            }
            this.inputSurface = this.encoder.createInputSurface();
            if (PrefUtils.getShareScreenMode() != 4) {
                // The renderer draws into the encoder's surface, and createVirtualDisplay later
                // points the display at the renderer's own surface.
                this.renderer = new EglRenderer(this.inputSurface, this.width, this.height, this.frameRate);
            }
            this.encoder.setCallback(this.encoderCallback);
            this.encoder.start();
            // Set only after start, so neither output path touches the codec before it runs.
            this.encoding = true;
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Reads a whole asset into memory 1 KB at a time, and returns null on any IOException while
     * opening or reading it.
     */
    public byte[] readAsset(String name) {
        AssetManager assetManager = this.context.getAssets();
        try {
            InputStream stream = assetManager.open(name);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            while (true) {
                int len = stream.read(buffer);
                if (len == -1) {
                    break;
                }
                baos.write(buffer, 0, len);
            }
            stream.close();
            byte[] bytes = baos.toByteArray();
            baos.close();
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isPlaceholderShown() {
        return this.placeholderEnabled;
    }

    /**
     * When fill height is chosen and allowed and an encoder is running, it rebuilds the codec at
     * the newly computed size. It releases the old codec, renderer and input surface before making
     * new ones, and takes settings from the fields computeResolution just reloaded. With fill
     * height chosen but no encoder, it does nothing.
     */
    public void restartEncoder() {
        if (PrefUtils.getFillHeightOption() && AppConfig.getInstance().isFillHeightAllowed()) {
            if (this.encoder != null) {
                computeResolution();
                postScreenSize();
                // Cleared first, so handleOutputBuffer ignores buffers from the old codec that are
                // still queued on the executor.
                this.encoding = false;
                this.encoder.flush();
                this.encoder.stop();
                this.encoder.setCallback((MediaCodec.Callback) null);
                this.encoder.release();
                this.encoder = null;
                if (PrefUtils.getShareScreenMode() != 4) {
                    // Stops the old renderer's loop and detaches its listener. A new renderer is
                    // made for the new input surface below.
                    this.renderer.stopLoop();
                    this.renderer.setFrameListener(null);
                    this.renderer = null;
                }
                if (this.inputSurface != null) {
                    this.inputSurface.release();
                }
                // Up to SDK 33 the display is released here and rebuilt by createVirtualDisplay
                // below. Above that it is kept and moved to the new surface.
                if (Build.VERSION.SDK_INT <= 33 && this.virtualDisplay != null) {
                    this.virtualDisplay.release();
                    this.virtualDisplay = null;
                }
                MediaFormat format = MediaFormat.createVideoFormat("video/avc", this.width, this.height);
                format.setInteger("bitrate", this.bitRate);
                format.setInteger("frame-rate", this.frameRate);
                format.setInteger("color-format", 2130708361);
                format.setInteger("i-frame-interval", this.iFrameInterval);
                try {
                    if ((Build.VERSION.SDK_INT > 33 && SystemUtil.getSystemModel().equals("2206123SC"))
                            || (Build.VERSION.SDK_INT > 33 && SystemUtil.getSystemModel().equals("2206122SC"))
                            || (Build.VERSION.SDK_INT > 33 && SystemUtil.getSystemModel().equals("2312CRAD3C"))
                            || SystemUtil.getSystemModel().equals("MNA-AL00")
                            || SystemUtil.getSystemModel().equals("MNA-ALOO")
                            || SystemUtil.getSystemModel().equals("CET-AL00")
                            || SystemUtil.getSystemModel().equals("CET-ALOO")
                            || SystemUtil.getSystemModel().equals("LNA-AL00")
                            || SystemUtil.getSystemModel().equals("LNA-ALOO")
                            || SystemUtil.getSystemModel().equals("BTK-W00")
                            || SystemUtil.getSystemModel().equals("BTK-WOO")
                            || SystemUtil.getSystemModel().equals("23049RAD8C")
                            || SystemUtil.getSystemModel().equals("DCO-AL00")
                            || SystemUtil.getSystemModel().equals("DCO-ALOO")
                            || SystemUtil.getSystemModel().equals("ALT-AL00")
                            || SystemUtil.getSystemModel().equals("ALT-ALOO")
                            || SystemUtil.getSystemModel().equals("2312DRA50C")
                            || SystemUtil.getSystemModel().equals("2312DRA5OC")
                            || SystemUtil.getSystemModel().equals("21121210G")) {
                        if (AppConfig.getInstance().getReceiverType() == 23 || AppConfig.getInstance().getReceiverType() == 14 || AppConfig.getInstance().getReceiverType() == 24) {
                            this.encoder = MediaCodec.createEncoderByType("video/avc");
                        } else {
                            this.encoder = MediaCodec.createByCodecName("OMX.google.h264.encoder");
                        }
                    } else {
                        this.encoder = MediaCodec.createEncoderByType("video/avc");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If creating the codec failed above, encoder is still null here, so this call
                // throws to the caller of restartEncoder.
                this.encoder.configure(format, null, null, 1);
                this.inputSurface = this.encoder.createInputSurface();
                if (PrefUtils.getShareScreenMode() != 4) {
                    this.renderer = new EglRenderer(this.inputSurface, this.width, this.height, this.frameRate);
                }
                // resize changes the kept display to the new encoded size before it is pointed at
                // the renderer's surface, or at inputSurface in mode 4.
                if (Build.VERSION.SDK_INT > 33) {
                    this.virtualDisplay.resize(this.width, this.height, this.densityDpi);
                    if (PrefUtils.getShareScreenMode() != 4) {
                        this.virtualDisplay.setSurface(this.renderer.getSurface());
                    } else {
                        this.virtualDisplay.setSurface(this.inputSurface);
                    }
                } else {
                    createVirtualDisplay();
                }
                this.encoder.setCallback(this.encoderCallback);
                this.encoder.start();
                // Above SDK 33 the render thread starts after start(), so the new renderer draws
                // into a running encoder. Otherwise createVirtualDisplay has already started it.
                if (Build.VERSION.SDK_INT > 33 && PrefUtils.getShareScreenMode() != 4) {
                    new Thread() {
                        @Override // java.lang.Thread, java.lang.Runnable
                        public void run() {
                            super.run();
                            if (ScreenStreamer.this.renderer == null) {
                                ScreenStreamer screenStreamer = ScreenStreamer.this;
                                screenStreamer.renderer = new EglRenderer(ScreenStreamer.this.inputSurface, ScreenStreamer.this.width, ScreenStreamer.this.height, ScreenStreamer.this.frameRate);
                            }
                            ScreenStreamer.this.renderer.setFrameListener(new EglRenderer.FrameListener() {
                                @Override // unnamed.EglRenderer.FrameListener
                                public void onFrame() {
                                }
                            });
                            try {
                                ScreenStreamer.this.renderer.runLoop();
                            } catch (RuntimeException e2) {
                            }
                        }
                    }.start();
                }
                this.encoding = true;
            }
            return;
        }
        // Reached when fill height is off. The codec keeps running at its old size, and only
        // width, height and the posted screen size change.
        computeResolution();
        postScreenSize();
    }

    /**
     * Sends the frames handed in through enqueueData over the same transport. Each gets a 28-byte
     * header whose only non-zero field is the length. SPS and PPS units, told apart by the H.264
     * NAL type, are remembered and prepended to later IDR frames, and they are sent on their own
     * as well.
     */
    public class CameraSendThread extends BaseThread {
        /**
         * Last SPS or PPS unit seen. It is never cleared, so every later IDR frame gets it, and a
         * PPS replaces an earlier SPS.
         */
        public byte[] pendingFrame;
        public byte[] header = new byte[28];
        public OutputStream outputStream = null;

        public CameraSendThread() {
        }

        /**
         * Writes with this thread's own outputStream, which run sets. For type 3 it goes through
         * the sink instead.
         */
        public void sendCameraData(byte[] data) throws IOException {
            String str = "camera sendData:" + data.length;
            if (ScreenStreamer.this.connectionType == 3) {
                ScreenStreamer.this.sink.send(data, data.length);
            } else {
                this.outputStream.write(data);
            }
        }

        @Override
        public boolean isRunning() {
            return super.isRunning();
        }

        /**
         * Connects the same way sendData does, sharing the socket under the same lock. Connect
         * errors are printed, and the loop then starts anyway.
         */
        @Override
        public void run() {
            super.run();
            try {
                if (ScreenStreamer.this.connectionType == 1) {
                    synchronized (ScreenStreamer.this) {
                        if (ScreenStreamer.this.socket == null) {
                            ScreenStreamer.this.socket = new Socket();
                            InetSocketAddress socketAddress = new InetSocketAddress(ScreenStreamer.this.host, 11104);
                            ScreenStreamer.this.socket.connect(socketAddress, 5000);
                            ScreenStreamer.this.socket.setKeepAlive(true);
                        }
                    }
                    this.outputStream = ScreenStreamer.this.socket.getOutputStream();
                } else if (ScreenStreamer.this.connectionType == 2) {
                    if (ScreenStreamer.this.localSocket == null) {
                        ScreenStreamer.this.localSocket = new LocalSocket();
                        ScreenStreamer.this.localSocket.connect(new LocalSocketAddress(ScreenStreamer.this.localSocketName));
                    }
                    this.outputStream = ScreenStreamer.this.localSocket.getOutputStream();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // take blocks until a frame is queued, so the loop rechecks isRunning only after each
            // frame.
            while (isRunning()) {
                try {
                    byte[] iframeData = (byte[]) ScreenStreamer.this.cameraQueue.take();
                    // The low five bits of the fifth byte give the NAL unit type when the frame
                    // starts with a 4-byte start code. A frame shorter than five bytes throws out
                    // of the loop and ends the thread.
                    int nalType = iframeData[4] & 31;
                    if (nalType == 7 || nalType == 8) {
                        this.pendingFrame = iframeData;
                    } else if (nalType == 5 && this.pendingFrame != null) {
                        // Example: a 20-byte pending unit and a 5000-byte IDR frame give a
                        // 5020-byte payload and a length field of 5044.
                        byte[] merged = new byte[this.pendingFrame.length + iframeData.length];
                        System.arraycopy(this.pendingFrame, 0, merged, 0, this.pendingFrame.length);
                        System.arraycopy(iframeData, 0, merged, this.pendingFrame.length, iframeData.length);
                        iframeData = merged;
                    }
                    // Unlike the screen path, only the length is filled in; the timestamp and all
                    // later fields are zero.
                    ByteUtil.int2BytesBe(iframeData.length + 24, this.header, 0);
                    ByteUtil.int2BytesBe(0, this.header, 4);
                    ByteUtil.int2BytesBe(0, this.header, 8);
                    ByteUtil.int2BytesBe(0, this.header, 12);
                    ByteUtil.int2BytesBe(0, this.header, 16);
                    ByteUtil.int2BytesBe(0, this.header, 20);
                    ByteUtil.int2BytesBe(0, this.header, 24);
                    byte[] combined = new byte[this.header.length + iframeData.length];
                    System.arraycopy(this.header, 0, combined, 0, this.header.length);
                    System.arraycopy(iframeData, 0, combined, this.header.length, iframeData.length);
                    String str = "camera iframeData:" + combined.length;
                    try {
                        long start = System.currentTimeMillis();
                        sendCameraData(combined);
                        String str2 = "camera write total Time:" + (System.currentTimeMillis() - start);
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                } catch (InterruptedException e3) {
                    e3.printStackTrace();
                }
            }
        }

        @Override
        public void stopThread() {
            super.stopThread();
        }
    }

    /**
     * Polling output path. It dequeues encoded buffers, puts copies on encodedQueue and starts a
     * StreamSendThread to send them. In share-screen mode 4 it loops on drainEncoder. Otherwise it
     * drains once per rendered frame from inside the renderer's loop on this thread.
     */
    public class EncodeOutputThread extends BaseThread {
        public long lastTimestamp;
        public StreamSendThread sendThread;
        /**
         * Byte and buffer counts for the current one-second window. drainEncoder resets both once
         * more than 1000 ms have passed since lastTimestamp.
         */
        public int dataCount = 0;
        public int droppedCount = 0;
        public byte[] header = new byte[28];
        /**
         * running ends the mode 4 loop and is cleared by stopThread. sending only gates
         * drainEncoder in that loop, not in the renderer path.
         */
        public boolean running = true;
        public boolean sending = true;
        public OutputStream outputStream = null;

        /**
         * Does nothing until an encoder exists and encoding is set. It waits up to 500
         * microseconds for the first buffer and then takes any further ready buffers without
         * waiting, copying each into encodedQueue and releasing it. put blocks while five buffers
         * wait, which holds this thread, and in renderer mode the render loop, until
         * StreamSendThread takes one.
         */
        public void drainEncoder() {
            if (ScreenStreamer.this.encoder == null) {
                return;
            }
            if (!ScreenStreamer.this.encoding) {
                return;
            }
            try {
                if (this.sendThread == null) {
                    this.sendThread = new StreamSendThread();
                    this.sendThread.start();
                }
                // A negative index, such as no buffer ready or a format change, ends the loop
                // until the next call.
                for (int index = ScreenStreamer.this.encoder.dequeueOutputBuffer(ScreenStreamer.this.bufferInfo, 500L); index >= 0; index = ScreenStreamer.this.encoder.dequeueOutputBuffer(ScreenStreamer.this.bufferInfo, 0L)) {
                    ByteBuffer output = ScreenStreamer.this.encoder.getOutputBuffer(index);
                    byte[] data = new byte[ScreenStreamer.this.bufferInfo.size];
                    output.get(data);
                    ScreenStreamer.this.encodedQueue.put(data);
                    this.dataCount += ScreenStreamer.this.bufferInfo.size;
                    this.droppedCount++;
                    long current = System.currentTimeMillis();
                    if (current - this.lastTimestamp > 1000) {
                        this.dataCount = 0;
                        this.droppedCount = 0;
                        this.lastTimestamp = current;
                    }
                    ScreenStreamer.this.encoder.releaseOutputBuffer(index, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setSending(boolean sending) {
            this.sending = sending;
        }

        @Override
        public void run() {
            this.lastTimestamp = System.currentTimeMillis();
            // Mode 4 has no renderer to pace it, so this loop polls the codec continuously until
            // stopThread clears running.
            if (PrefUtils.getShareScreenMode() == 4) {
                while (this.running) {
                    if (this.sending) {
                        drainEncoder();
                    }
                }
                return;
            }
            if (ScreenStreamer.this.renderer == null) {
                ScreenStreamer screenStreamer = ScreenStreamer.this;
                screenStreamer.renderer = new EglRenderer(ScreenStreamer.this.inputSurface, screenStreamer.width, ScreenStreamer.this.height, ScreenStreamer.this.frameRate);
            }
            // Each rendered frame drains the encoder on the render thread, so output is collected
            // in step with drawing.
            ScreenStreamer.this.renderer.setFrameListener(new EglRenderer.FrameListener() {
                @Override // unnamed.EglRenderer.FrameListener
                public void onFrame() {
                    EncodeOutputThread.this.drainEncoder();
                }
            });
            // runLoop holds this thread while the renderer runs, and a RuntimeException from it
            // ends the thread quietly.
            try {
                ScreenStreamer.this.renderer.runLoop();
            } catch (RuntimeException e) {
            }
        }

        /**
         * Stops the sender first, then stops the renderer's loop and drops the renderer, and
         * finally clears running to end the mode 4 loop.
         */
        @Override
        public void stopThread() {
            super.stopThread();
            StreamSendThread streamSendThread = this.sendThread;
            if (streamSendThread != null) {
                streamSendThread.stopThread();
                this.sendThread = null;
            }
            EglRenderer eglRenderer = ScreenStreamer.this.renderer;
            if (eglRenderer != null) {
                eglRenderer.stopLoop();
                ScreenStreamer.this.renderer = null;
            }
            this.running = false;
        }
    }

    /**
     * Receives packets sent back over the same connection and passes them as VideoFrame objects to
     * the listener. Over types 1 and 2 it reads them from the socket's input stream. Over type 3
     * it registers with the sink and frames arrive through onDataReceived, while run only keeps
     * refreshing lastReceiveTime.
     */
    public class MirrorReceiveThread extends BaseThread implements CastSettings.DataListener {
        /**
         * Written by stopThread on another thread and read by the loop in run, so it is volatile
         * to make the change visible.
         */
        public volatile boolean connected;
        /**
         * Pause flag. While it is false, the loop keeps turning without reading anything.
         */
        public boolean running = true;
        public int pingTime = 0;
        public int captureBeforeTime = 0;
        public int captureTime = 0;
        public int encodeTime = 0;
        public int sendTime = 0;
        public InputStream inputStream = null;
        public byte[] buffer = new byte[1024];
        public BufferManager frameBufferPool = new BufferManager(3);
        public boolean started = true;

        public MirrorReceiveThread() {
        }

        /**
         * Called by the sink for connection type 3. It obtains a pooled frame sized len + 16 but
         * then sets its data to the received array. The timing fields come from values that only
         * the socket path reads, so over type 3 they stay 0.
         */
        @Override // unnamed.CastSettings.DataListener
        public void onDataReceived(byte[] data) {
            int len = data.length;
            BufferManager pool = this.frameBufferPool;
            int size = len + 16;
            VideoFrame frame = pool.obtain(size);
            long start = System.currentTimeMillis();
            // wait up to 50 ms for a free buffer, then reset the pool once
            while (frame == null) {
                try {
                    Thread.sleep(10L);
                    frame = this.frameBufferPool.obtain(size);
                    // Traced: a retry within 50 ms that finds a frame leaves through the loop
                    // test. Past 50 ms the pool is cleared and one last obtain is made before the
                    // break. An exception also falls through to the break, so frame may still be
                    // null.
                    if (System.currentTimeMillis() <= start + 50) {
                        continue;
                    }
                    this.frameBufferPool.clear();
                    frame = this.frameBufferPool.obtain(size);
                } catch (Exception e) {
                    e.printStackTrace();
                    String str = "Kato got exception e=" + e.toString();
                }
                break;
            }
            String str2 = "wait empty buffer:" + (System.currentTimeMillis() - start);
            if (frame == null) {
                return;
            }
            frame.flags = 0;
            frame.mediaType = 15;
            frame.length = len;
            frame.address = ScreenStreamer.this.host;
            frame.timestampBeforeCapture = this.captureBeforeTime;
            frame.timestampCapture = this.captureTime;
            frame.timestampEncode = this.encodeTime;
            frame.timestampSend = this.sendTime;
            frame.receiveTime = System.currentTimeMillis();
            frame.timestampPing = this.pingTime;
            frame.data = data;
            String str3 = "Kato going to fire onReceiveMediaData." + frame.length;
            if (ScreenStreamer.this.listener != null) {
                ScreenStreamer.this.listener.onFrame(frame);
            }
        }

        /**
         * Loops until exactly len bytes are in buffer, since read may return fewer than asked.
         * Example: 4 bytes arriving as 3 and then 1 take two reads. It returns false on end of
         * stream, a zero-length read or an IOException, and the caller then ends the thread.
         */
        public final boolean readBuffer(InputStream inputStream, byte[] buffer, int len) {
            int offset = 0;
            while (offset < len) {
                try {
                    int rlen = inputStream.read(buffer, offset, len - offset);
                    if (rlen <= 0) {
                        String str = "Read data error (" + ScreenStreamer.this.host + ":" + 11107 + ")";
                        return false;
                    }
                    offset += rlen;
                } catch (IOException e) {
                    String str2 = "Recv data error for " + ScreenStreamer.this.host + ":" + 11107;
                    return false;
                }
            }
            return true;
        }

        /**
         * Connects over the same transport as sendData, so over type 1 this stream shares the
         * socket that frames go out on. An IOException or interrupt is printed and ends the
         * thread.
         */
        @Override
        public void run() {
            try {
                if (ScreenStreamer.this.connectionType == 1) {
                    synchronized (ScreenStreamer.this) {
                        if (ScreenStreamer.this.socket == null) {
                            ScreenStreamer.this.socket = new Socket();
                            InetSocketAddress socketAddress = new InetSocketAddress(ScreenStreamer.this.host, 11104);
                            String str = "MirrorThread setupSocket~~" + ScreenStreamer.this.host + ",port:" + 11104;
                            ScreenStreamer.this.socket.connect(socketAddress, 5000);
                            ScreenStreamer.this.socket.setKeepAlive(true);
                        }
                    }
                    this.inputStream = ScreenStreamer.this.socket.getInputStream();
                } else if (ScreenStreamer.this.connectionType == 2) {
                    if (ScreenStreamer.this.localSocket == null) {
                        ScreenStreamer.this.localSocket = new LocalSocket();
                        ScreenStreamer.this.localSocket.connect(new LocalSocketAddress(ScreenStreamer.this.localSocketName));
                    }
                    this.inputStream = ScreenStreamer.this.localSocket.getInputStream();
                } else if (ScreenStreamer.this.connectionType == 3) {
                    ScreenStreamer.this.sink.addDataListener(this);
                }
                this.connected = true;
                // The loop ends through a return on a failed read or bad length, through the
                // IOException a closed socket raises, or when stopThread clears connected.
                while (this.connected) {
                    AppConfig.lastReceiveTime = System.currentTimeMillis();
                    // Type 3 data arrives through onDataReceived. This loop only sleeps 1 ms per
                    // turn to keep refreshing lastReceiveTime.
                    if (ScreenStreamer.this.connectionType == 3) {
                        Thread.sleep(1L);
                        continue;
                    }
                    // While paused the loop neither reads nor sleeps, but lastReceiveTime keeps
                    // moving forward.
                    if (!this.running) {
                        continue;
                    }
                    // packet: length, ping, before-capture, capture, encode, send, flags, payload
                    if (!readBuffer(this.inputStream, this.buffer, 4)) {
                        String str1 = "Can not read av len for " + ScreenStreamer.this.host + ":" + 11107;
                        return;
                    }
                    int avLength = com.rennovex.andisplay.utils.ByteUtil.bytes2int32Be(this.buffer);
                    String str2 = "av length =" + avLength + ":" + ScreenStreamer.this.host + ":" + 11107;
                    // Accepts lengths from 5 to 2097111; anything else ends the thread. The length
                    // counts the 24 header bytes after it plus the payload, so 1024 means 1000
                    // payload bytes.
                    if (avLength <= 4 || avLength >= 2097112) {
                        String strErr = "av data length error, length=" + avLength + ", for " + ScreenStreamer.this.host + ":" + 11107;
                        return;
                    }
                    String str3 = "Kato going to read video ping time:" + ScreenStreamer.this.host;
                    if (!readBuffer(this.inputStream, this.buffer, 4)) {
                        return;
                    }
                    this.pingTime = com.rennovex.andisplay.utils.ByteUtil.bytes2int32Be(this.buffer);
                    String str4 = "Kato timestampPing=%d, going to read video before capture time:" + ScreenStreamer.this.host;
                    if (!readBuffer(this.inputStream, this.buffer, 4)) {
                        return;
                    }
                    this.captureBeforeTime = com.rennovex.andisplay.utils.ByteUtil.bytes2int32Be(this.buffer);
                    String str5 = "Kato timestampBeforeCapture=%d, going to read video capture time:" + ScreenStreamer.this.host;
                    if (!readBuffer(this.inputStream, this.buffer, 4)) {
                        return;
                    }
                    this.captureTime = com.rennovex.andisplay.utils.ByteUtil.bytes2int32Be(this.buffer);
                    String str6 = "Kato timestampCapture=%d, going to read video encode time:" + ScreenStreamer.this.host;
                    if (!readBuffer(this.inputStream, this.buffer, 4)) {
                        return;
                    }
                    this.encodeTime = com.rennovex.andisplay.utils.ByteUtil.bytes2int32Be(this.buffer);
                    String str7 = "Kato timestampEncode=%d, going to read video send time:" + ScreenStreamer.this.host;
                    if (!readBuffer(this.inputStream, this.buffer, 4)) {
                        return;
                    }
                    this.sendTime = com.rennovex.andisplay.utils.ByteUtil.bytes2int32Be(this.buffer);
                    String str8 = "Kato timestampSend=%d, receive video timestamp data:" + ScreenStreamer.this.host;
                    if (!readBuffer(this.inputStream, this.buffer, 4)) {
                        return;
                    }
                    // Example: avLength 1024 gives dataLen 1000 and asks the pool for a 1016-byte
                    // frame, which has room for the payload.
                    int dataLen = avLength - 24;
                    int flags = com.rennovex.andisplay.utils.ByteUtil.bytes2int32Be(this.buffer);
                    int frameSize = avLength - 8;
                    VideoFrame frame = this.frameBufferPool.obtain(frameSize);
                    long starttime = System.currentTimeMillis();
                    while (frame == null) {
                        try {
                            Thread.sleep(10L);
                            frame = this.frameBufferPool.obtain(frameSize);
                            if (System.currentTimeMillis() <= 50 + starttime) {
                                continue;
                            }
                            this.frameBufferPool.clear();
                            frame = this.frameBufferPool.obtain(frameSize);
                        } catch (Exception e) {
                            e.printStackTrace();
                            String strEx = "Kato got exception e=" + e.toString();
                        }
                        break;
                    }
                    String str9 = "wait empty buffer:" + (System.currentTimeMillis() - starttime);
                    // A frame that never became free ends the thread, the same way a failed read
                    // does.
                    if (frame == null || !readBuffer(this.inputStream, frame.data, dataLen)) {
                        return;
                    }
                    frame.flags = flags;
                    frame.mediaType = 15;
                    frame.length = dataLen;
                    frame.address = ScreenStreamer.this.host;
                    frame.timestampBeforeCapture = this.captureBeforeTime;
                    frame.timestampCapture = this.captureTime;
                    frame.timestampEncode = this.encodeTime;
                    frame.timestampSend = this.sendTime;
                    frame.receiveTime = System.currentTimeMillis();
                    frame.timestampPing = this.pingTime;
                    String str10 = "Kato going to fire onReceiveMediaData." + frame.length;
                    if (ScreenStreamer.this.listener != null) {
                        ScreenStreamer.this.listener.onFrame(frame);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        /**
         * Closing the sockets makes a blocked read fail, which ends run; clearing connected ends
         * the loop otherwise. The socket fields are not nulled here; stopStreaming does that
         * afterwards.
         */
        @Override
        public void stopThread() {
            super.stopThread();
            if (ScreenStreamer.this.socket != null) {
                try {
                    ScreenStreamer.this.socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ScreenStreamer.this.localSocket != null) {
                try {
                    ScreenStreamer.this.localSocket.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            this.connected = false;
            this.running = false;
        }
    }

    /**
     * Takes encoded buffers from encodedQueue, prepends stored SPS or PPS data to IDR frames, adds
     * the 28-byte header and writes the packets. It applies the same screen-off and placeholder
     * substitution as the callback path, using assets loaded once when the thread is built.
     */
    public class StreamSendThread extends BaseThread {
        public boolean running = true;
        public boolean active = true;
        public OutputStream outputStream = null;
        /**
         * Timestamps count from this thread's creation, not from the callback's startTime.
         */
        public long startTime = System.currentTimeMillis();
        public int sequence = 0;
        public byte[] header = new byte[28];
        public byte[] currentFrame = null;
        /**
         * Loaded once per thread. If an asset can't be read, the field is null, and a substitution
         * attempt throws into the catch below, which prints it and skips that packet.
         */
        public byte[] privateFrame = readAsset("private.h264");
        public byte[] screenOffFrame = readAsset("screenoff.h264");

        /**
         * Uses this thread's own outputStream, set in run, or the sink for type 3.
         */
        public void writeData(byte[] data) throws IOException {
            if (ScreenStreamer.this.connectionType == 3) {
                ScreenStreamer.this.sink.send(data, data.length);
            } else {
                this.outputStream.write(data);
            }
        }

        /**
         * Same as the outer readAsset. The field initializers above call this one, because it
         * shadows the outer method inside this class.
         */
        public byte[] readAsset(String name) {
            AssetManager assetManager = ScreenStreamer.this.context.getAssets();
            try {
                InputStream stream = assetManager.open(name);
                ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
                byte[] buffer = new byte[1024];
                while (true) {
                    int len = stream.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    baos.write(buffer, 0, len);
                }
                stream.close();
                byte[] bytes = baos.toByteArray();
                baos.close();
                return bytes;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public boolean isRunning() {
            return super.isRunning();
        }

        @Override
        public void run() {
            super.run();
            try {
                if (ScreenStreamer.this.connectionType == 1) {
                    synchronized (ScreenStreamer.this) {
                        if (ScreenStreamer.this.socket == null) {
                            ScreenStreamer.this.socket = new Socket();
                            InetSocketAddress socketAddress = new InetSocketAddress(ScreenStreamer.this.host, 11104);
                            ScreenStreamer.this.socket.connect(socketAddress, 5000);
                            ScreenStreamer.this.socket.setKeepAlive(true);
                        }
                    }
                    this.outputStream = ScreenStreamer.this.socket.getOutputStream();
                } else if (ScreenStreamer.this.connectionType == 2) {
                    if (ScreenStreamer.this.localSocket == null) {
                        ScreenStreamer.this.localSocket = new LocalSocket();
                        ScreenStreamer.this.localSocket.connect(new LocalSocketAddress(ScreenStreamer.this.localSocketName));
                    }
                    this.outputStream = ScreenStreamer.this.localSocket.getOutputStream();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            while (isRunning()) {
                long current = System.currentTimeMillis();
                try {
                    // poll waits at most 50 ms, so the loop rechecks isRunning at least that often
                    // even when nothing arrives.
                    byte[] data = (byte[]) ScreenStreamer.this.encodedQueue.poll(50L, TimeUnit.MILLISECONDS);
                    this.currentFrame = data;
                    if (data != null) {
                        int nalType = data[4] & 31;
                        // SPS or PPS data is stored in the shared configData and still sent. This
                        // path never clears it, so it is prepended to every later IDR frame, while
                        // the callback path clears the same field after one use.
                        if (nalType == 7 || nalType == 8) {
                            ScreenStreamer.this.configData = data;
                        } else if (nalType == 5 && ScreenStreamer.this.configData != null) {
                            ByteBuffer bb = ByteBuffer.allocate(ScreenStreamer.this.configData.length + this.currentFrame.length);
                            bb.put(ScreenStreamer.this.configData);
                            bb.put(this.currentFrame);
                            this.currentFrame = bb.array();
                        }
                        ByteUtil.int2BytesBe(this.currentFrame.length + 24, this.header, 0);
                        // Example: a frame taken 2 s after this thread was built gets a timestamp
                        // of 2000000.
                        ByteUtil.long2Byte((current - this.startTime) * 1000, this.header, 4);
                        ByteUtil.int2BytesBe(0, this.header, 8);
                        ByteUtil.int2BytesBe(0, this.header, 12);
                        ByteUtil.int2BytesBe(0, this.header, 16);
                        ByteUtil.int2BytesBe(0, this.header, 20);
                        ByteUtil.int2BytesBe(0, this.header, 24);
                        ByteBuffer bb2 = ByteBuffer.allocate(this.header.length + this.currentFrame.length);
                        bb2.put(this.header);
                        bb2.put(this.currentFrame);
                        byte[] data2 = bb2.array();
                        try {
                            KeyguardManager elkgManager = (KeyguardManager) ScreenStreamer.this.context.getSystemService("keyguard");
                            elkgManager.inKeyguardRestrictedInputMode();
                            PowerManager pm = (PowerManager) ScreenStreamer.this.context.getSystemService("power");
                            // Same choice as handleOutputBuffer, but using the preloaded
                            // screenOffFrame and privateFrame instead of reading assets per
                            // packet.
                            if (!pm.isScreenOn()) {
                                if (AppConfig.getInstance().getReceiverType() != 2 && AppConfig.getInstance().getReceiverType() != 1 && !ReceiverTypes.isPassThrough(AppConfig.getInstance().getReceiverType()) && AppConfig.getInstance().getReceiverType() != 13 && AppConfig.getInstance().getReceiverType() != 23 && AppConfig.getInstance().getReceiverType() != 21 && AppConfig.getInstance().getReceiverType() != 33) {
                                    ByteUtil.int2BytesBe(this.screenOffFrame.length + 24, this.header, 0);
                                    ByteUtil.long2Byte((current - this.startTime) * 1000, this.header, 4);
                                    ByteUtil.int2BytesBe(0, this.header, 8);
                                    ByteUtil.int2BytesBe(0, this.header, 12);
                                    ByteUtil.int2BytesBe(0, this.header, 16);
                                    ByteUtil.int2BytesBe(0, this.header, 20);
                                    ByteUtil.int2BytesBe(0, this.header, 24);
                                    ByteBuffer bb3 = ByteBuffer.allocate(this.header.length + this.screenOffFrame.length);
                                    bb3.put(this.header);
                                    bb3.put(this.screenOffFrame);
                                    writeData(bb3.array());
                                } else {
                                    writeData(data2);
                                }
                            } else if (!ScreenStreamer.this.placeholderEnabled) {
                                writeData(data2);
                            } else if (AppConfig.getInstance().getReceiverType() != 2 && AppConfig.getInstance().getReceiverType() != 1 && !ReceiverTypes.isPassThrough(AppConfig.getInstance().getReceiverType()) && AppConfig.getInstance().getReceiverType() != 13 && AppConfig.getInstance().getReceiverType() != 23 && AppConfig.getInstance().getReceiverType() != 21 && AppConfig.getInstance().getReceiverType() != 33) {
                                ByteUtil.int2BytesBe(this.privateFrame.length + 24, this.header, 0);
                                ByteUtil.long2Byte((current - this.startTime) * 1000, this.header, 4);
                                ByteUtil.int2BytesBe(0, this.header, 8);
                                ByteUtil.int2BytesBe(0, this.header, 12);
                                ByteUtil.int2BytesBe(0, this.header, 16);
                                ByteUtil.int2BytesBe(0, this.header, 20);
                                ByteUtil.int2BytesBe(0, this.header, 24);
                                ByteBuffer bb4 = ByteBuffer.allocate(this.header.length + this.privateFrame.length);
                                bb4.put(this.header);
                                bb4.put(this.privateFrame);
                                writeData(bb4.array());
                            } else {
                                writeData(data2);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }

        @Override
        public void stopThread() {
            super.stopThread();
        }
    }
}
