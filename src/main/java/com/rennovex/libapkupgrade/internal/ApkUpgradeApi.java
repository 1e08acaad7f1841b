/*
 * Retrofit service for the upgrade server's GET endpoints that look up the latest app or resource
 * version. Each method sends its arguments as query parameters and returns a Flowable that emits
 * the decoded response wrapper.
 */
package com.rennovex.libapkupgrade.internal;

import retrofit2.http.GET;
import retrofit2.http.Query;
import androidx.annotation.NonNull;
import io.reactivex.rxjava3.core.Flowable;


public interface ApkUpgradeApi {
    @GET("/AppStore2/api/latest")
    @NonNull
    Flowable<ResponseLatestAppWrapper> latestVersion(@Query("appId") @NonNull String appId, @Query("versionCode") long versionCode, @Query("signature") @NonNull String signature, @Query("pname") @NonNull String pname);

    @GET("/AppStore2/api/resources/v2/latest")
    @NonNull
    Flowable<ResponseLatestAppWrapper> latestResourcesVersionV2(@Query("appId") @NonNull String appId, @Query("versionName") @NonNull String versionName);

    @GET("/AppStore2/api/windows/latest")
    @NonNull
    Flowable<ResponseLatestAppWrapper> latestResourcesVersion(@Query("appId") @NonNull String appId, @Query("versionCode") long versionCode);

    /**
     * Same query as latestVersion plus a mac value, but the answer is decoded into the V2 wrapper,
     * whose payload can also carry an upgrade field.
     */
    @GET("/AppStore2/api/upgrade/app/latest")
    @NonNull
    Flowable<ResponseLatestAppV2Wrapper> latestAppV2(@Query("appId") @NonNull String appId, @Query("versionCode") long versionCode, @Query("signature") @NonNull String signature, @Query("pname") @NonNull String pname, @Query("mac") @NonNull String mac);
}
