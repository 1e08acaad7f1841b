package com.rennovex.quickshare.phone.view.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the microphone level as a scrolling wave of vertical bars, one bar per frame handed to
 * setWaveData (16-bit little-endian PCM, as MicAecRecorder records it). The newest bar enters at
 * the right and older ones move to the left; each bar is drawn symmetric about the middle line.
 */
public class AudioWaveView extends View {

    /** Number of bars kept and drawn across the width. */
    public static final int BAR_COUNT = 24;

    public final float[] levels = new float[BAR_COUNT];
    public int newest = -1;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AudioWaveView(Context context) {
        this(context, null);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Adds one frame of PCM samples: its peak level becomes the newest bar. The square root of
     * the peak (0..1 of full scale) is used so that normal speech, far below full scale, still
     * moves the bars. Must run on the UI thread (MicAecRecorder posts it to the view).
     */
    public void setWaveData(byte[] data) {
        if (data == null) {
            return;
        }
        int peak = 0;
        for (int i = 0; i + 1 < data.length; i += 2) {
            int sample = Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8)));
            if (sample > peak) {
                peak = sample;
            }
        }
        newest = (newest + 1) % BAR_COUNT;
        levels[newest] = (float) Math.sqrt(Math.min(1f, peak / 32768f));
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0 || newest < 0) {
            return;
        }
        float step = width / (float) BAR_COUNT;
        float centerY = getPaddingTop() + height / 2f;
        paint.setStrokeWidth(Math.max(1f, step / 2f));
        for (int i = 0; i < BAR_COUNT; i++) {
            // Slot BAR_COUNT - 1 (rightmost) holds the newest level.
            float level = levels[(newest + 1 + i) % BAR_COUNT];
            // A minimum half-height keeps a flat line visible when the room is silent.
            float half = Math.max(1f, level * height / 2f);
            float x = getPaddingLeft() + step * (i + 0.5f);
            canvas.drawLine(x, centerY - half, x, centerY + half, paint);
        }
    }
}
