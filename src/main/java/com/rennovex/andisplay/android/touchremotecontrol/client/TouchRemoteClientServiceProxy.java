/*
 * Lazily created singleton that forwards each call to the TouchRemoteClientService singleton. It
 * exposes only context setup, touch events, commands, enabling and server start and stop. init
 * supplies the context that broadcasts need; until it runs, touch-mode broadcasts are deferred and
 * toolbar broadcasts are skipped.
 */
package com.rennovex.andisplay.android.touchremotecontrol.client;

import android.content.Context;
import android.view.MotionEvent;

public class TouchRemoteClientServiceProxy {
    private static TouchRemoteClientServiceProxy mInstance;

    private TouchRemoteClientServiceProxy() {
    }

    public static TouchRemoteClientServiceProxy getInstance() {
        if (mInstance == null) {
            mInstance = new TouchRemoteClientServiceProxy();
        }
        return mInstance;
    }


    public void init(Context context) {
        TouchRemoteClientService.getInstance().setContext(context);
    }

    public boolean onViewTouched(MotionEvent event, int screenWidth, int screenHeight, int viewWidth, int viewHeight) {
        return TouchRemoteClientService.getInstance().onViewTouched(event, screenWidth, screenHeight, viewWidth, viewHeight);
    }

    public void sendTouchCommand(int command) {
        TouchRemoteClientService.getInstance().sendTouchCommand(command);
    }

    public void setTouchEnabled(boolean isEnabled) {
        TouchRemoteClientService.getInstance().setTouchEnable(isEnabled);
    }

    public void startServer(String ip) {
        TouchRemoteClientService.getInstance().startServer(ip);
    }

    public void stopServer() {
        TouchRemoteClientService.getInstance().stopServer();
    }
}
