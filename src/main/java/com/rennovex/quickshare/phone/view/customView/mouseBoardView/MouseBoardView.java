/*
 * Draws a finger trail for a touch pad. onTouchEvent stores the latest position and the down/up
 * state. Every 20 ms, updateTask runs on the Handler, samples that position into paired x and y
 * queues and invalidates the view. onDraw then joins the queued points into segments that end at
 * the finger. Both queues are always offered and polled together, so they stay equal in length and
 * index-aligned.
 */
package com.rennovex.quickshare.phone.view.customView.mouseBoardView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rennovex.quickshare.phone.R;

import java.util.LinkedList;
import java.util.Queue;

import unnamed.CurveMath;

public class MouseBoardView extends View {

    public boolean touching = false;
    public float touchX = 0.0f, touchY = 0.0f;
    /**
     * The oldest point is at the head, and there are at most 20 entries. The queue is created as a
     * LinkedList, which the casts in onDraw rely on.
     */
    public Queue<Float> trailXs = new LinkedList<>();
    public Queue<Float> trailYs = new LinkedList<>();
    public int tick = 0;
    public Handler handler = new Handler();
    public Paint paint;

    public MouseBoardView(Context context) {
        super(context);
    }

    /**
     * Only this constructor starts the ticker and creates the paint. A view made with the
     * one-argument constructor keeps paint null, so onAttachedToWindow does not start it either.
     */
    public MouseBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 开始定时刷新并初始化画笔
        handler.postDelayed(updateTask, 20);
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.businessPrimary1));
        paint.setStrokeWidth(30);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (paint != null) {
            // Removing first leaves a single pending copy, since the constructor may already have
            // posted one.
            handler.removeCallbacks(updateTask);
            handler.postDelayed(updateTask, 20);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(updateTask);
        super.onDetachedFromWindow();
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float curTick = tick;
        CurveMath.heatColor((curTick%300)/300);

        int apt = trailXs.size();
        float lx = 0, ly = 0; // 上一个点
        for (int i = 0; i < apt; i++) {
            float t = (float)i/(float)apt;
            //获取曲线上t位置的点
            float []p = CurveMath.bernsteinPoint((LinkedList<Float>)trailXs,(LinkedList<Float>)trailYs, t);

            if (i != 0) {
                float cx = p[0], cy=p[1];
                if (i%2 == 0)
                    paint.setColor(getResources().getColor(R.color.businessPrimary1));
                else
                    paint.setColor(getResources().getColor(R.color.businessPrimary2));
                // t runs from 0 up to (apt-1)/apt. With 20 points, segment 1 is int(40*0.05) = 2
                // px wide and segment 19 is int(40*0.95) = 38 px, so the line thickens toward the
                // newest point.
                paint.setStrokeWidth((int)(40*t));
                canvas.drawLine(cx, cy, lx, ly, paint);
                // Joins the last curve point to the live touch position so the trail reaches the
                // finger.
                if (i == apt-1)
                    canvas.drawLine(cx, cy, touchX, touchY, paint);
                lx = cx;
                ly = cy;
            }
            else {
                lx = p[0];
                ly = p[1];
            }
        }
        if (touching)
            canvas.drawCircle(touchX, touchY, 20, paint);
        else
            canvas.drawCircle(touchX, touchY, 0, paint);
    }

    // 刷新任务
    public Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            ++tick;
            // 更新画布　
            invalidate();
            // 判断渲染位置
            if(trailXs.peek() != null) {
                boolean changed = true;
                // Both coordinates are compared with the oldest point. If both are within 0.01,
                // no point is added and the oldest is dropped, so a still finger shrinks the trail
                // by one per tick.
                if (Math.abs(trailXs.peek() - touchX) < 0.01 && Math.abs(trailYs.peek() - touchY) < 0.01)
                    changed = false;
                if (changed) {
                    trailXs.offer(touchX);
                    trailYs.offer(touchY);
                }
                // Offering first and then trimming once the size passes 20 holds a moving trail at
                // 20 points.
                if (!changed || trailXs.size() > 20) {
                    trailXs.poll();
                    trailYs.poll();
                }
            } else {
                // With an empty trail, points are added only while touching, so after release the
                // trail drains and stays empty.
                if (touching) {
                    trailXs.offer(touchX);
                    trailYs.offer(touchY);
                }
            }
            // 延迟20ms
            handler.postDelayed(this,20);
        }
    };

    //监听触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取触摸点坐标
        touchX = event.getX();
        touchY = event.getY();
        int act = event.getAction();
        // 触摸与离开
        switch (act){
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                break;
            default:
                break;
        }
        // Returning true for every action, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view.
        return true;
    }
}
