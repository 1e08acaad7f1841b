package com.rennovex.andisplay.input;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.rennovex.andisplay.android.touchremotecontrol.client.TouchRemoteClientService;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends touches on a mirror view to its box as remote touches (TouchRemoteClientService, TCP
 * 11111). The view tells where in it the box's picture is drawn; a touch is taken relative to
 * that picture, so the box gets its own coordinates.
 */
public class InputController {
    private static final InputController INSTANCE = new InputController();

    private final Map<String, Rect> pictures = new HashMap<>();

    public static InputController getInstance() {
        return INSTANCE;
    }

    public void attach(Activity activity) {
        TouchRemoteClientService.getInstance().setContext(activity.getApplicationContext());
    }

    public void onSurfaceAvailable(String ip) {
        TouchRemoteClientService.getInstance().startServer(ip);
    }

    public void onSurfaceDestroyed(String ip) {
        TouchRemoteClientService.getInstance().stopServer();
    }

    /** The box's picture is drawn at (x, y), width x height, in the view of ip. */
    public synchronized void updateTransform(String ip, int x, int y, int width, int height) {
        pictures.put(ip, new Rect(x, y, x + width, y + height));
    }

    public synchronized void sendTouchEvent(String ip, MotionEvent event, int viewWidth, int viewHeight, int offsetX, int offsetY) {
        Rect picture = pictures.get(ip);
        if (picture == null) {
            picture = new Rect(0, 0, viewWidth, viewHeight);
        }
        if (picture.width() <= 0 || picture.height() <= 0) {
            return;
        }
        MotionEvent inPicture = MotionEvent.obtain(event);
        inPicture.offsetLocation(offsetX - picture.left, offsetY - picture.top);
        TouchRemoteClientService.getInstance().onViewTouched(inPicture, picture.width(), picture.height(), 0, 0);
        inPicture.recycle();
    }
}
