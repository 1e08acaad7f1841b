package com.rennovex.libapkupgrade.internal;

import io.reactivex.rxjava3.core.Flowable;

import unnamed.NonNull2;
import unnamed.QueryParam;
import unnamed.RequestPath;

public interface ApkUpgradeApi {
    @RequestPath("/AppStore2/api/latest")
    @NonNull2
    Flowable<ResponseLatestAppWrapper> latestVersion(@QueryParam("appId") @NonNull2 String appId, @QueryParam("versionCode") long versionCode, @QueryParam("signature") @NonNull2 String signature, @QueryParam("pname") @NonNull2 String pname);

    @RequestPath("/AppStore2/api/resources/v2/latest")
    @NonNull2
    Flowable<ResponseLatestAppWrapper> latestResourcesVersionV2(@QueryParam("appId") @NonNull2 String appId, @QueryParam("versionName") @NonNull2 String versionName);

    @RequestPath("/AppStore2/api/windows/latest")
    @NonNull2
    Flowable<ResponseLatestAppWrapper> latestResourcesVersion(@QueryParam("appId") @NonNull2 String appId, @QueryParam("versionCode") long versionCode);

    @RequestPath("/AppStore2/api/upgrade/app/latest")
    @NonNull2
    Flowable<ResponseLatestAppV2Wrapper> latestAppV2(@QueryParam("appId") @NonNull2 String appId, @QueryParam("versionCode") long versionCode, @QueryParam("signature") @NonNull2 String signature, @QueryParam("pname") @NonNull2 String pname, @QueryParam("mac") @NonNull2 String mac);
}
