package com.rennovex.andisplay.android;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rennovex.quickshare.phone.R;

/**
 * A small floating icon over other apps that shows the screen is being shared. It needs the
 * overlay permission; without it show() does nothing. Call show() and hide() on the main thread.
 */
public class FloatBox {
    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private ImageView iconView;
    private boolean shown;

    public FloatBox(Context context) {
        this.context = context.getApplicationContext();
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.RGBA_8888;
        // The icon only informs, so touches and focus go to the app below.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 0;
        params.y = 0;
        // 40 dp square, whatever the size of the logo.
        int size = (int) (40 * this.context.getResources().getDisplayMetrics().density);
        params.width = size;
        params.height = size;
    }

    public void show() {
        if (shown || windowManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            return;
        }
        if (iconView == null) {
            iconView = new ImageView(context);
            iconView.setImageResource(R.drawable.quickshare_logo);
        }
        windowManager.addView(iconView, params);
        shown = true;
    }

    public void hide() {
        if (!shown) {
            return;
        }
        windowManager.removeView(iconView);
        shown = false;
    }
}
