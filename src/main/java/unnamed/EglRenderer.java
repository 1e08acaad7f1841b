package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Sits between the virtual display and the video encoder. The display draws into getSurface();
 * runLoop copies the latest picture into the encoder's input surface at a steady frame rate, so
 * the encoder keeps getting frames while the screen does not change. The GL context is built in
 * the constructor and then handed to the thread that calls runLoop.
 */
public class EglRenderer {

    /**
     * Told after each frame has gone to the encoder, on the render thread.
     */
    public interface FrameListener {
        void onFrame();
    }

    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = aPosition;\n"
                    + "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                    + "}\n";

    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                    + "}\n";

    // A full-screen quad as a triangle strip: x, y, then s, t.
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    private final int width;
    private final int height;
    private final long frameIntervalMs;
    private final Object lock = new Object();
    private final float[] texMatrix = new float[16];
    private final FloatBuffer quad;

    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private int program;
    private int textureId;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    private volatile FrameListener frameListener;
    private boolean frameAvailable;
    private boolean running;
    private boolean looping;
    private boolean released;
    private Thread loopThread;

    /**
     * @param encoderSurface the encoder's input surface
     */
    public EglRenderer(Surface encoderSurface, int width, int height, int frameRate) {
        this.width = width;
        this.height = height;
        this.frameIntervalMs = 1000L / Math.max(frameRate, 1);
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
        setUpEgl(encoderSurface);
        textureId = createExternalTexture();
        program = createProgram();
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setDefaultBufferSize(width, height);
        surfaceTexture.setOnFrameAvailableListener(texture -> {
            synchronized (lock) {
                frameAvailable = true;
            }
        });
        surface = new Surface(surfaceTexture);
        // Released here so that the render thread can make it current.
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
    }

    /**
     * The surface the virtual display should draw into.
     */
    public Surface getSurface() {
        return surface;
    }

    public void setFrameListener(FrameListener listener) {
        this.frameListener = listener;
    }

    /**
     * Renders until stopLoop, then frees the GL objects and surfaces. Only one thread may loop; a
     * second call, or a call after stopLoop, throws IllegalStateException.
     */
    public void runLoop() {
        synchronized (lock) {
            if (looping || released) {
                throw new IllegalStateException("render loop already running or stopped");
            }
            looping = true;
            running = true;
            loopThread = Thread.currentThread();
        }
        try {
            if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                throw new RuntimeException("eglMakeCurrent failed: " + EGL14.eglGetError());
            }
            boolean hasPicture = false;
            while (true) {
                long deadline = System.currentTimeMillis() + frameIntervalMs;
                boolean fresh;
                synchronized (lock) {
                    if (!running) {
                        break;
                    }
                    fresh = frameAvailable;
                    frameAvailable = false;
                }
                if (fresh) {
                    surfaceTexture.updateTexImage();
                    surfaceTexture.getTransformMatrix(texMatrix);
                    hasPicture = true;
                }
                // Nothing is sent before the display has drawn its first picture. After that the
                // last picture is repeated when the screen does not change.
                if (hasPicture) {
                    draw();
                    EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, System.nanoTime());
                    EGL14.eglSwapBuffers(eglDisplay, eglSurface);
                    FrameListener listener = frameListener;
                    if (listener != null) {
                        listener.onFrame();
                    }
                }
                synchronized (lock) {
                    long wait;
                    while (running && (wait = deadline - System.currentTimeMillis()) > 0) {
                        try {
                            lock.wait(wait);
                        } catch (InterruptedException e) {
                            running = false;
                        }
                    }
                }
            }
        } finally {
            release();
            synchronized (lock) {
                looping = false;
                loopThread = null;
                lock.notifyAll();
            }
        }
    }

    /**
     * Ends the loop and waits up to a second for it to free its resources, so the encoder surface
     * may be released afterwards. Without a loop the resources are freed here.
     */
    public void stopLoop() {
        boolean releaseHere;
        synchronized (lock) {
            running = false;
            lock.notifyAll();
            releaseHere = !looping && !released;
            if (looping && loopThread != Thread.currentThread()) {
                long end = System.currentTimeMillis() + 1000;
                long wait;
                while (looping && (wait = end - System.currentTimeMillis()) > 0) {
                    try {
                        lock.wait(wait);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }
        if (releaseHere) {
            EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
            release();
        }
    }

    private void draw() {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    private void setUpEgl(Surface encoderSurface) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (eglDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new RuntimeException("no EGL display");
        }
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
            throw new RuntimeException("no recordable EGL config");
        }
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], encoderSurface, surfaceAttribs, 0);
        if (eglContext == EGL14.EGL_NO_CONTEXT || eglSurface == EGL14.EGL_NO_SURFACE
                || !EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new RuntimeException("EGL setup failed: " + EGL14.eglGetError());
        }
    }

    private int createExternalTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    private int createProgram() {
        int vertex = compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int result = GLES20.glCreateProgram();
        GLES20.glAttachShader(result, vertex);
        GLES20.glAttachShader(result, fragment);
        GLES20.glLinkProgram(result);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] status = new int[1];
        GLES20.glGetProgramiv(result, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(result);
            GLES20.glDeleteProgram(result);
            throw new RuntimeException("program link failed: " + log);
        }
        return result;
    }

    private int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("shader compile failed: " + log);
        }
        return shader;
    }

    /**
     * Runs with the context current on the calling thread.
     */
    private void release() {
        synchronized (lock) {
            if (released) {
                return;
            }
            released = true;
        }
        if (program != 0) {
            GLES20.glDeleteProgram(program);
        }
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        if (surface != null) {
            surface.release();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglReleaseThread();
        }
    }
}
