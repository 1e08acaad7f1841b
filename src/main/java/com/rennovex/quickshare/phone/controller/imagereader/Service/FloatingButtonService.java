/*
 * Keeps a small draggable button floating over other apps. onCreate prepares the window
 * parameters: an overlay type chosen by API level, not focusable, 50 by 50, placed at x 25, y 300
 * from the top left. onStartCommand creates the button and adds it to the window once overlay
 * permission is granted. A click posts a FloatButtonClickEvent on the default EventBus, and
 * DragTouchListener moves the window by changing the shared layoutParams. onDestroy removes the
 * button from the window.
 */
package com.rennovex.quickshare.phone.controller.imagereader.Service;

import org.greenrobot.eventbus.EventBus;
import androidx.annotation.RequiresApi;
import androidx.annotation.Nullable;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import unnamed.FloatButtonClickEvent;

public class FloatingButtonService extends Service {
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    /**
     * Static, so it can be read without a service reference; onCreate sets it to true.
     */
    public static boolean isRunning;

    public Button getButton() {
        return button;
    }

    public Button button;


    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // Create a new LayoutParams object
        layoutParams = new WindowManager.LayoutParams();

        // Set the layout parameters
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26, overlay windows must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE covers
            // older releases.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // NOT_FOCUSABLE keeps key input with the app underneath, and NOT_TOUCH_MODAL lets touches
        // outside the button reach the windows behind it.
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // Set the size and position of the button
        layoutParams.width = 50;
        layoutParams.height = 50;
        // x and y are pixel offsets from the top-left corner set by gravity; dragging changes them
        // later.
        layoutParams.x = 25;
        layoutParams.y = 300;
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Initialize the button
        if (button == null) createOverlayButton();

        // Only the first start command with overlay permission adds a button; later ones reuse it.
        return super.onStartCommand(intent, flags, startId);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public final void createOverlayButton() {

        // Without overlay permission nothing is created and button stays null, so a later start
        // command tries again.
        if (Settings.canDrawOverlays(this)) {

            // Create a new button
            button = new Button(getApplicationContext());
            button.setText("");
            button.setBackgroundColor(Color.BLUE);
            // The click is posted on the calling thread; each subscriber's thread mode decides
            // where it is handled.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Handle button click
                    EventBus.getDefault().post(new FloatButtonClickEvent());
                }
            });

            // Add the button to the window
            windowManager.addView(button, layoutParams);
            // onTouch returns false, so the button's own touch handling still runs and a tap still
            // fires the click listener.
            button.setOnTouchListener(new DragTouchListener());
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers a service destroyed before the button was ever added; clearing the
        // field stops later code from using the removed view.
        if (button != null) {
            windowManager.removeView(button);
            button = null;
        }
        super.onDestroy();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // The service is start-only; binding returns null.
        return null;
    }

    public class DragTouchListener implements View.OnTouchListener {

        /**
         * Raw screen coordinates from the previous touch event, used to compute each move delta.
         */
        public int lastX, lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are screen-based, so they are not affected by the window
                    // moving under the finger.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int newX = (int) event.getRawX();
                    int newY = (int) event.getRawY();
                    // For example, last (100, 400) and now (130, 390) give a delta of (30, -10),
                    // which moves a window at (25, 300) to (55, 290).
                    int deltaX = newX - lastX;
                    int deltaY = newY - lastY;
                    lastX = newX;
                    lastY = newY;

                    layoutParams.x += deltaX;
                    layoutParams.y += deltaY;

                    windowManager.updateViewLayout(v, layoutParams);
                    break;
            }

            return false;
        }

    }
}
