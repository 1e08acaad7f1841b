/*
 * Stand-in for Huawei scan kit's OnLightVisibleCallBack (com.huawei.hms:scan, not served by a
 * registry): RemoteView tells it when the scene turns dark (the torch is worth offering) or
 * bright again.
 */
package com.huawei.hms.hmsscankit;

public interface OnLightVisibleCallBack {

    void onVisibleChanged(boolean visible);
}
