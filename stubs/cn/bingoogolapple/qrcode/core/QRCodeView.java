/*
 * Stand-in for BGA's QRCodeView (cn.bingoogolapple:bga-qrcode-core, not served by a registry):
 * the scanner view, with the members the app calls. While its camera is started it watches the
 * camera stand-in (standin.camera.CameraFeed) and reports dark frames; while spotting, the first
 * code a subclass reads from a frame goes to the delegate and spotting stops, as after a scan.
 * The scan rectangle is drawn as an outline in the middle; the stand-in camera has no torch.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import standin.camera.CameraFeed;

public abstract class QRCodeView extends FrameLayout implements CameraFeed.Viewer {

    public interface Delegate {

        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final Paint rectPaint = new Paint();

    private Delegate delegate;

    private boolean spotting;

    private boolean scanRectShown;

    private boolean dark;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(4);
        rectPaint.setColor(Color.GREEN);
    }

    /** The text of the code in the frame, or null. */
    protected abstract String processData(Bitmap frame);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        CameraFeed.open(this);
    }

    public void stopCamera() {
        spotting = false;
        CameraFeed.close(this);
    }

    public void startSpot() {
        spotting = true;
    }

    public void showScanRect() {
        scanRectShown = true;
        invalidate();
    }

    public void openFlashlight() {
    }

    public void closeFlashlight() {
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    @Override
    public void onFrame(Bitmap frame) {
        boolean frameDark = CameraFeed.isDark(frame);
        if (frameDark != dark && delegate != null) {
            delegate.onCameraAmbientBrightnessChanged(frameDark);
        }
        dark = frameDark;
        if (!spotting) {
            return;
        }
        String result = processData(frame);
        if (result != null && delegate != null) {
            spotting = false;
            delegate.onScanQRCodeSuccess(result);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scanRectShown) {
            int side = Math.min(getWidth(), getHeight()) * 2 / 3;
            int left = (getWidth() - side) / 2;
            int top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, rectPaint);
        }
    }
}
