package com.rennovex.andisplay.android.net;

/**
 * Passed from ConnectionManager.connect straight to NetClient.connect.
 */
public interface IConnectListener {

    void onConnectFailed(int errorCode);

    void onConnectStarted();

    void onConnectSuccess();
}
