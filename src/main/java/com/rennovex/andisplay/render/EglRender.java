package com.rennovex.andisplay.render;

import android.graphics.Bitmap;
import android.view.Surface;

import unnamed.EglRenderer;

/**
 * The older share service's name for the app's EglRenderer, which copies the virtual display's
 * pictures into the encoder's input surface at a steady frame rate.
 */
public class EglRender extends EglRenderer {

    public interface EglRenderListener {
        void onCutScreen(Bitmap bitmap);

        void onFrameAvailable();
    }

    public EglRender(Surface encoderSurface, int width, int height, int frameRate) {
        super(encoderSurface, width, height, frameRate);
    }

    public Surface getInputSurface() {
        return getSurface();
    }

    public void setListener(final EglRenderListener listener) {
        setFrameListener(listener == null ? null : listener::onFrameAvailable);
    }

    public void runRenderLoop() {
        runLoop();
    }

    public void release() {
        stopLoop();
    }
}
