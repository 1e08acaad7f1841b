package com.rennovex.quickshare.phone.view.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The drawing layer FloatAnnotationService lays over whatever the phone shows while it shares.
 * Strokes of the finger are drawn in {@link #paint} onto a transparent layer the size of the
 * view; the eraser clears the layer along its stroke. Unlike DrawView, nothing goes to the box:
 * the share's screen stream carries the drawing.
 */
public class LocalAnnotationDrawView extends View {

    /** The eraser's stroke width; the pen menu tells the eraser from a pen by it. */
    public static final float ERASER_WIDTH = 80.0F;

    public static boolean isErasing;
    public static float defaultStrokeWidth = 10.0F;

    public Paint paint;
    /** What has been drawn; transparent where nothing is. */
    public Bitmap layer;
    private Canvas layerCanvas;
    private final Path path = new Path();
    private float lastX;
    private float lastY;

    public LocalAnnotationDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(defaultStrokeWidth);
    }

    /** A fresh transparent layer of the view's size, ready for the pen. */
    public void startDrawing() {
        path.reset();
        if (getWidth() > 0 && getHeight() > 0) {
            layer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layer);
        }
        invalidate();
    }

    /** Wipes everything drawn. */
    public void clearDrawing() {
        path.reset();
        if (layer != null) {
            layer.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    public void setEraserMode() {
        isErasing = true;
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStrokeWidth(ERASER_WIDTH);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The service opens the layer by growing its window, after startDrawing.
        if (w > 0 && h > 0 && (layer == null || layer.getWidth() != w || layer.getHeight() != h)) {
            startDrawing();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (layerCanvas == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                // The eraser clears as it goes; a pen's stroke shows on top until it is lifted.
                if (isErasing) {
                    layerCanvas.drawPath(path, paint);
                }
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                layerCanvas.drawPath(path, paint);
                path.reset();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layer != null) {
            canvas.drawBitmap(layer, 0, 0, null);
        }
        if (!isErasing) {
            canvas.drawPath(path, paint);
        }
    }
}
