/*
 * Callbacks for touch points and commands read from the remote peer.
 */
package com.rennovex.andisplay.android.touchremotecontrol.server;

public interface ITouchRemoteServiceListener {
	void onTouchRemoteServiceDataBack(int pointId, int touchAction, int x, int y);
	void onTouchRemoteCommandBack(int command);
}
