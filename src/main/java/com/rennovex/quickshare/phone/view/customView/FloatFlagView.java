/*
 * Animates a stack of concentric arcs that appear layer by layer. onDraw advances phase, draws the
 * layers that phase allows and schedules the next frame 16 ms later through the handler. Attaching
 * and detaching start and stop that loop through the detached flag.
 */
package com.rennovex.quickshare.phone.view.customView;

import androidx.annotation.Nullable;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;


public class FloatFlagView extends View {

    // 动画帧间隔
    public static final long FRAME_DELAY_MS = 16L;

    // 当前绘制样式为扇形，这里定义绘制区域的起始角度和扇过的角度
    public float startAngle = 0;
    public float sweepAngle = 360;

    // 信号格数，该值位于[1,4]之间
    public int signalSize = 4;

    // 相位参数，改变其值会使动画效果改变
    public float phase = 0.0F;

    // View较短边的尺寸
    public int size;

    public Paint paint;

    public boolean detached;

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * view.
     */
    public Handler handler = new Handler();

    public Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            if (!detached) {
                invalidate();
            }
        }
    };

    public FloatFlagView(Context context) {
        this(context, null);
    }

    public FloatFlagView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatFlagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    // 初始化画笔
    private void initPaint() {
        paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(4);
        paint.setAntiAlias(true);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing the flag and invalidating restarts the frame loop that onDraw keeps going.
        detached = false;

        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;

        // Drops the pending frame so nothing invalidates the view after it is removed.
        handler.removeCallbacks(invalidateRunnable);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Until the first size change, size is 0 and every arc is empty.
        size = Math.min(w, h);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 相位参数每帧加1，超过20后重置为1
        phase += 1.0F;
        // phase runs from 1 to 20. With signalSize 4, phase 1 draws only layer 3, phase 2 draws
        // layers 2 and 3, phase 3 draws layers 1 to 3, and phases 4 to 20 draw all four, so the
        // full icon holds for 17 of the 20 frames.
        if (phase > 20.0F) {
            phase = 1.0F;
        }

        // 平均计算出每格的大小
        float partialSize = size / 2F / signalSize;

        canvas.save();
        // Each layer is inset by partialSize = size / 2 / signalSize; for example, 200 px and four
        // layers give 25 px. The whole drawing is also shifted down by that amount.
        canvas.translate(0, partialSize);

        // 循环绘制各层的扇形
        RectF rectF = new RectF();
        for (int i = 0; i < signalSize; i++) {
            // 只有序号不小于 signalSize - phase 的层才会被绘制
            if (i >= signalSize - phase) {

                // 每一层向内缩进 i * partialSize
                float radius = i * partialSize;
                rectF.set(radius, radius, size - radius, size - radius);

                // 除最后一层以外，都采用空心扇形（旗形的环状边框）
                if (i < signalSize - 1) {
                    // Outer layers are stroked rings 4 px wide; only the innermost layer is a
                    // filled wedge through the centre.
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawArc(rectF, startAngle, sweepAngle, false, paint);
                } else {
                    // 最后一层采用旗形内部实心的扇形
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawArc(rectF, startAngle, sweepAngle, true, paint);
                }
            }
        }
        canvas.restore();

        if (!detached) {
            // 动画效果，16ms后刷新一次
            handler.postDelayed(invalidateRunnable, FRAME_DELAY_MS);
        }
    }

    // 公开接口，设置信号格数
    public void setSignalSize(int signalSize) {
        // Values outside 1 to 4 are ignored and cause no redraw.
        if (signalSize > 0 && signalSize <= 4) {
            this.signalSize = signalSize;
            invalidate();
        }
    }

}
