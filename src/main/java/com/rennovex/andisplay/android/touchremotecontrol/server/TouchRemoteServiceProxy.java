/*
 * Singleton facade that forwards context, touch enabling, listener registration and server start
 * and stop to the TouchRemoteService singleton.
 */
package com.rennovex.andisplay.android.touchremotecontrol.server;

import android.content.Context;

public class TouchRemoteServiceProxy {
	private static TouchRemoteServiceProxy mInstance;
	
	private TouchRemoteServiceProxy() {

	}
	
	public static TouchRemoteServiceProxy getInstance() {
		if (mInstance == null)
			mInstance = new TouchRemoteServiceProxy();
		return mInstance;
	}
	
	/**
	 * Supplying the Context also sends any touch-mode broadcast deferred while none was set.
	 */
	public void init(Context context) {
		TouchRemoteService.getInstance().setContext(context);
	}
	
	public void setTouchEnable(boolean enable) {
		TouchRemoteService.getInstance().setTouchEnable(enable);
	}
	
	public void setTouchRemoteServiceListener(ITouchRemoteServiceListener listener) {
		TouchRemoteService.getInstance().setTouchRemoteServiceListener(listener);
	}

	public void startServer(String serverAdrr) {
		TouchRemoteService.getInstance().startServer(serverAdrr);
	}
	
	public void stopServer() {
		TouchRemoteService.getInstance().stopServer();
	}
}
