package com.rennovex.libapkupgrade.internal;

/**
 * The app store server's answer to a latest-version request: the newer version, present when the
 * status code is 200.
 */
public class ResponseLatestAppWrapper extends BaseResponseWrapper {
    public LatestAppInfo latestAppInfo;
}
