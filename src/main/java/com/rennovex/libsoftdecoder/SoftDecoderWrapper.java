/*
 * Wraps a native H.264/H.265 video decoder reached over JNI. An openDecoder overload creates the
 * native decoder bound to a Surface and keeps its handle. decodeStream and the display-position
 * methods pass that handle back to native code, and releaseDecoder closes it. Native code reports
 * size changes through onVideoSizeChanged, which forwards them to the registered listener.
 */
package com.rennovex.libsoftdecoder;

import android.view.Surface;

import unnamed.CalledByNative;

/**
 * Public wrapper for calling into the native video decoder through JNI from Java.
 */
public class SoftDecoderWrapper {

    static {
        // Runs once when the class is initialized; if the library is missing, initialization fails
        // with UnsatisfiedLinkError.
        System.loadLibrary("DecoderWrapper");
    }

    /**
     * Native decoder handle; it is zero until an openDecoder call, and each later call replaces
     * it.
     */
    private long mHandle;

    //原窗口显示模式
    public static final int RENDER_BY_FFMPEG_WINDOW = 0;
    //使用OpenGL渲染
    public static final int RENDER_BY_FFMPEG_OPENGL = 1;
    //使用MediaCodec
    public static final int RENDER_BY_MEDIACODEC= 2;

    public static final int DECODER_TYPE_H264 = 1;
    public static final int DECODER_TYPE_H265 = 2;

    private VideoSoftDecoderListener decoderListener;

    public static interface VideoSoftDecoderListener {
        void onVideoSizeChanged(String name, int width, int height);
    }

    /**
     * Defaults to window rendering and H.264.
     */
    public void openDecoder(Surface surface, String id) {
        mHandle = nativeCreateDecoder(surface, id, RENDER_BY_FFMPEG_WINDOW, DECODER_TYPE_H264);
    }

    /**
     * 按useOpenGl选择OpenGL渲染或原窗口渲染，解码类型为H264
     */
    public void openDecoder(Surface surface, String id, boolean useOpenGl) {
        int value = useOpenGl ? RENDER_BY_FFMPEG_OPENGL : RENDER_BY_FFMPEG_WINDOW;
        mHandle = nativeCreateDecoder(surface, id, value, DECODER_TYPE_H264);
    }

    /**
     * renderType is passed to native code unchecked; the RENDER_BY_ constants are the values
     * defined for it.
     */
    public void openDecoder(Surface surface, String id, int renderType) {
        mHandle = nativeCreateDecoder(surface, id, renderType, DECODER_TYPE_H264);
    }

    public void openDecoder(Surface surface, String id, boolean useOpenGl, int decoderType) {
        int value = useOpenGl ? RENDER_BY_FFMPEG_OPENGL : RENDER_BY_FFMPEG_WINDOW;
        mHandle = nativeCreateDecoder(surface, id, value, decoderType);
    }

    /**
     * 将视频流送去解码
     */
    public void decodeStream(byte[] data, int offset, int length) {
        // Uses whatever handle the last openDecoder call stored, so this must come after an open.
        nativeDecodeStream(mHandle, data, offset, length);
    }

    private native long nativeCreateDecoder(Surface surface, String id, int renderType, int decoderType);

    private native void nativeCloseDecoder(long handle);

    private native void nativeDecodeStream(long handle, byte[] data, int offset, int length);

    public void releaseDecoder() {
        nativeCloseDecoder(mHandle);
    }

    public void setVideoSoftDecoderListener(VideoSoftDecoderListener decoderListener) {
        this.decoderListener = decoderListener;
    }

    //如果surface创建了，并且期望渲染的时候，目标区域和surface不一样
    private native void nativeUpdateDisplayPosition(long handle, int left, int top, int viewWidth, int viewHeight);

    /**
     * Same as the four-argument form with left and top both set to 0.
     */
    public void updateOpenGlDisplayPosition(int width, int height) {
        //相当于把目标图片，整体向左上角偏移了0,0
        nativeUpdateDisplayPosition(mHandle, 0, 0, width, height);
    }

    public void updateOpenGlDisplayPosition(int left, int top, int width, int height) {
        //相当于把目标图片，整体偏移了left,top
        nativeUpdateDisplayPosition(mHandle, left, top, width, height);
    }

    /**
     * Invoked from native code; if no listener is set, the event is dropped, and a listener set
     * later does not receive earlier sizes.
     */
    @CalledByNative
    private void onVideoSizeChanged(String data, int width, int height) {
        if (null != decoderListener) {
            decoderListener.onVideoSizeChanged(data, width, height);
        }
    }
}
