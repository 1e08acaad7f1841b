/*
 * Response wrapper whose payload is a LatestAppInfoV2, alongside the fields inherited from
 * BaseResponseWrapper.
 */
package com.rennovex.libapkupgrade.internal;

public class ResponseLatestAppV2Wrapper extends BaseResponseWrapper {
    public LatestAppInfoV2 latestAppInfo;
}
