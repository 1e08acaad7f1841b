package com.rennovex.andisplay.android.net;

import unnamed.AppsInfo;

/**
 * CommandHandler calls only onReceiveAppsInfo, for successful apps-info responses.
 */
public interface IRemoteCallback {

    void onReceiveAppsInfo(AppsInfo appsInfo);

    void onReceiveFailed(int errorCode);
}
