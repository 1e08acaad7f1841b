/*
 * Receives key and touch events in a window added through WindowManager and logs their dispatch.
 * For back, home, menu and any other key except the volume keys, it overwrites layoutParams.flags
 * with a fixed value, re-applies the same params to overlayView and to itself, and then lets
 * default handling continue. Volume keys get default handling while DisplayApplication reports
 * recording and not paused; otherwise they are sent as a broadcast to this app's own package and
 * consumed. Only the four-argument constructor supplies the window objects that the key handling
 * uses.
 */
package com.rennovex.quickshare.phone.view.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.rennovex.quickshare.phone.utils.DisplayApplication;

public class MonitorView extends View {

    public Context context;
    public WindowManager windowManager;
    /**
     * One params object is shared by both windows, so changing its flags affects both on the next
     * update.
     */
    public WindowManager.LayoutParams layoutParams;
    public View overlayView;

    public MonitorView(Context context, WindowManager windowManager, WindowManager.LayoutParams layoutParams, View overlayView) {
        super(context);
        this.context = context;
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
        this.overlayView = overlayView;

    }

    /**
     * Leaves windowManager, layoutParams and overlayView null, although onKeyDown's non-volume
     * branches use them.
     */
    public MonitorView(Context context) {
        super(context);
        this.context = context;
    }

    public MonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MonitorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("MonitorView", "dispatchKeyEvent_keyCode " + event.getKeyCode());
        // Only logs; dispatch itself is unchanged.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.d("MonitorView", "dispatchTouchEvent_action " + event.getAction());
        return super.dispatchTouchEvent(event);
    }

    /**
     * Handles only MSG_REPEAT_COMMAND, by logging; other message codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REPEAT_COMMAND:
                    Log.d("MonitorView", "再发一次返回命令");
                    break;
            }
        }
    };

    public static final int MSG_REPEAT_COMMAND = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("MonitorView", "onKeyDown_keyCode " + event.getKeyCode());
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                Log.d("MonitorView", "KEYCODE_BACK");
                // Both windows are updated with the same params, overlay first, and the key is
                // then passed on to default handling.
                layoutParams.flags = 40;
                windowManager.updateViewLayout(overlayView, layoutParams);
                windowManager.updateViewLayout(this, layoutParams);
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_HOME:
                Log.d("MonitorView", "KEYCODE_HOME");
                layoutParams.flags = 40;
                windowManager.updateViewLayout(overlayView, layoutParams);
                windowManager.updateViewLayout(this, layoutParams);
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_MENU:
                Log.d("MonitorView", "KEYCODE_MENU");
                layoutParams.flags = 40;
                windowManager.updateViewLayout(overlayView, layoutParams);
                windowManager.updateViewLayout(this, layoutParams);
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_VOLUME_UP: {
                // While recording and not paused, the volume key keeps its normal effect.
                if (DisplayApplication.isRecording && !(DisplayApplication.isPaused)) {
                    return super.onKeyDown(keyCode, event);
                }
                Log.d("MonitorView", "KEYCODE_VOLUME_UP");
                // The broadcast carries the key code and the event action, which here is a down
                // action since onKeyDown receives key-down events. setPackage limits delivery to
                // this app, and the permission argument limits it to receivers holding that
                // permission.
                Intent volumeUpIntent = new Intent("allinkcn.broadcaster.FUNCTIONKEYDOWN");
                volumeUpIntent.putExtra("keycode", KeyEvent.KEYCODE_VOLUME_UP);
                volumeUpIntent.putExtra("keyAction", event.getAction());
                volumeUpIntent.setPackage(context.getPackageName());
                context.sendBroadcast(volumeUpIntent, "com.rennovex.andisplay.safeBroadcastReceiver");
                // Returning true consumes the key, so the base class never handles it.
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (DisplayApplication.isRecording && !(DisplayApplication.isPaused)) {
                    return super.onKeyDown(keyCode, event);
                }
                Log.d("MonitorView", "KEYCODE_VOLUME_DOWN");
                Intent volumeDownIntent = new Intent("allinkcn.broadcaster.FUNCTIONKEYDOWN");
                volumeDownIntent.putExtra("keycode", KeyEvent.KEYCODE_VOLUME_DOWN);
                volumeDownIntent.putExtra("keyAction", event.getAction());
                volumeDownIntent.setPackage(context.getPackageName());
                context.sendBroadcast(volumeDownIntent, "com.rennovex.andisplay.safeBroadcastReceiver");
                return true;
            }
            default:
                Log.d("MonitorView", "KEYCODE_DEFAULT");
                // Any unlisted key is handled the same way as back, home and menu.
                layoutParams.flags = 40;
                windowManager.updateViewLayout(overlayView, layoutParams);
                windowManager.updateViewLayout(this, layoutParams);
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d("MonitorView", "onKeyUp_keyCode " + event.getKeyCode());
        // Both cases defer to the base class, so no key-up gets special handling.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyUp(keyCode, event);

            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("MonitorView", "onTouchEvent_action " + event.getAction());
        return super.onTouchEvent(event);
    }
}
