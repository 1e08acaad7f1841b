/*
 * Asks the app store server, through the shared Retrofit, whether a newer version of a resource
 * exists, either by numeric version code or by version string. Each method returns a cold Flowable
 * that issues its request on subscription and maps the server's status code the same way: 200
 * emits an update result, 705 emits a placeholder and completes, and other codes error. No local
 * checks run before the request, so failures come only from the network or the server status.
 */
package com.rennovex.libapkupgrade;

import android.content.Context;

import com.rennovex.libapkupgrade.internal.ApkUpgradeApi;
import com.rennovex.libapkupgrade.internal.AppStoreServerFactory;
import com.rennovex.libapkupgrade.internal.LatestAppInfo;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;

public final class ResourcesNewVersionChecker {
    public static final boolean DEBUG = false;

    /**
     * vc is sent as the caller's current numeric version; every subscription sends a fresh
     * latestResourcesVersion request.
     */
    @NotNull
    public final Flowable<CheckVersionResult> requestCheckNewVersion(@NotNull Context context, @NotNull String resourcesId, long vc) {

        Flowable<CheckVersionResult> requestingFlowable = Flowable.create((emitter) -> {
        Retrofit retrofit = AppStoreServerFactory.Companion.getRetrofit();



        ApkUpgradeApi api = retrofit.create(ApkUpgradeApi.class);


        // The request subscribes on the computation scheduler and replies arrive on the io
        // scheduler; setDisposable ties cancelling the outer Flowable to the network call.
        emitter.setDisposable(api.latestResourcesVersion(resourcesId, vc)
           .observeOn(Schedulers.io())
           .subscribeOn(Schedulers.computation())
           .subscribe((wrapper) -> {
                // On status 200 the result is true and every field is copied from latestAppInfo.
                if (wrapper.statusCode == 200) {
                    LatestAppInfo info = wrapper.latestAppInfo;

                    emitter.onNext(new CheckVersionResult(true, info.version, info.note, info.date, info.url, info.versionCode));
                    emitter.onComplete();
                }
                else if (wrapper.statusCode == 705) {
                    // For status 705 the placeholder result is false, with empty strings, the
                    // current time and version code 0, followed by normal completion.
                    emitter.onNext(new CheckVersionResult(false, "", "", new Date(), "", 0L));
                    emitter.onComplete();
                }
                else {
                    // The error message carries both the status code and the server's msg for
                    // diagnosis.
                    emitter.onError(new Throwable("Server return: code=" + wrapper.statusCode + ", msg=" + wrapper.msg));
                }
            }, (throwable)-> {
                emitter.onError(throwable);
            }, ()-> {
                // Ignored when a branch above has already ended the emitter.
                emitter.onComplete();
            }));
        }, BackpressureStrategy.DROP);

        return requestingFlowable;
    }

    /**
     * Same flow as requestCheckNewVersion, but sends the current version as a string to
     * latestResourcesVersionV2.
     */
    @NotNull
    public final Flowable<CheckVersionResult> requestCheckNewVersionV2(@NotNull Context context, @NotNull String resourcesId, @NotNull String version) {


        Flowable<CheckVersionResult> requestingFlowable = Flowable.create((emitter) -> {
        Retrofit retrofit = AppStoreServerFactory.Companion.getRetrofit();



        ApkUpgradeApi api = retrofit.create(ApkUpgradeApi.class);


        emitter.setDisposable(api.latestResourcesVersionV2(resourcesId, version)
           .observeOn(Schedulers.io())
           .subscribeOn(Schedulers.computation())
           .subscribe((wrapper) -> {
                // Status handling mirrors the numeric variant, so a change to one mapping likely
                // needs the same change here.
                if (wrapper.statusCode == 200) {
                    LatestAppInfo info = wrapper.latestAppInfo;

                    emitter.onNext(new CheckVersionResult(true, info.version, info.note, info.date, info.url, info.versionCode));
                    emitter.onComplete();
                }
                else if (wrapper.statusCode == 705) {
                    emitter.onNext(new CheckVersionResult(false, "", "", new Date(), "", 0L));
                    emitter.onComplete();
                }
                else {
                    emitter.onError(new Throwable("Server return: code=" + wrapper.statusCode + ", msg=" + wrapper.msg));
                }
            }, (throwable)-> {
                emitter.onError(throwable);
            }, ()-> {
                emitter.onComplete();
            }));
        }, BackpressureStrategy.DROP);

        return requestingFlowable;
    }

    /**
     * Has no members; its single instance is exposed through the static field below.
     */
    public static final class Companion {
    private Companion() {
    }
    }

    @NotNull
    public static final Companion Companion = new Companion();
}
