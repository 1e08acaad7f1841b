package com.rennovex.andisplay.android.mark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The marker's canvas over the shared screen: in edit mode 1 a finger draws strokes in the
 * stroke colour (stroke type 2, a pen) or wipes them out (type 1, the eraser). The strokes are
 * kept in its SketchData.
 */
public class SketchView extends View {

    public interface OnDrawChangedListener {
        void onDrawChanged();
    }

    private static final float PEN_WIDTH = 8f;
    private static final float ERASER_WIDTH = 60f;

    private SketchData sketchData = new SketchData();
    private OnDrawChangedListener listener;
    private int strokeColor = Color.RED;
    private int strokeType = 2;
    private int editMode;
    private SketchData.Stroke current;

    public SketchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSketchData(SketchData sketchData) {
        this.sketchData = sketchData;
        invalidate();
    }

    public SketchData getSketchData() {
        return sketchData;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setStrokeType(int type) {
        strokeType = type;
    }

    public void setOnDrawChangedListener(OnDrawChangedListener listener) {
        this.listener = listener;
    }

    /** Wipes out every stroke. */
    public void clearDrawing() {
        sketchData.strokes.clear();
        current = null;
        invalidate();
    }

    /** Back to the red pen. */
    public void resetDrawing() {
        strokeColor = Color.RED;
        strokeType = 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editMode != 1) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                if (strokeType == 1) {
                    paint.setStrokeWidth(ERASER_WIDTH);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                } else {
                    paint.setStrokeWidth(PEN_WIDTH);
                    paint.setColor(strokeColor);
                }
                current = new SketchData.Stroke(paint);
                current.path.moveTo(event.getX(), event.getY());
                sketchData.strokes.add(current);
                if (listener != null) {
                    listener.onDrawChanged();
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.path.lineTo(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // a layer of its own, so the eraser clears strokes and not what lies below the window
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        for (SketchData.Stroke stroke : sketchData.strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        canvas.restoreToCount(layer);
    }
}
