package com.rennovex.libapkupgrade;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import com.rennovex.libapkupgrade.internal.ApkUpgradeApi;
import com.rennovex.libapkupgrade.internal.AppStoreServerFactory;
import com.rennovex.libapkupgrade.internal.LatestAppInfo;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;

/**
 * Asks the app store server (the first, /AppStore2/api/latest, endpoint) whether there is a newer
 * version of this app than the one installed. The app is named by the Rennovex_AppId manifest
 * meta-data, its package name and its signing-certificate digests (worked out as the V2 checker
 * does).
 */
public final class ApkNewVersionChecker {

    /**
     * Nothing runs until subscription. It emits one result and completes, or fails with an error:
     * no Rennovex_AppId meta-data, no signature, a server status other than 200 or 705, or a
     * network failure.
     */
    @NotNull
    public final Flowable<CheckVersionResult> requestCheckNewVersion(@NotNull Context context) {

        return Flowable.create((emitter) -> {
            Retrofit retrofit = AppStoreServerFactory.Companion.getRetrofit();

            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            String appId = applicationInfo.metaData == null
                    ? ""
                    : applicationInfo.metaData.getString("Rennovex_AppId", "");

            // Fails before any network call when the manifest supplies no app id.
            if (appId.length() == 0) {
                emitter.onError(new Throwable("no appId(Rennovex_AppId) found in AndroidManifest.xml, please check."));
                return;
            }

            String packageName = context.getPackageName();

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

            long versionCode = PackageInfoCompat.getLongVersionCode(packageInfo);

            // The server request needs the signature digest, so a missing one ends the check with
            // an error.
            String signature = new ApkNewVersionCheckerV2().getSignature(context);
            if (signature == null) {
                emitter.onError(new Throwable("failed to get signature"));
                return;
            }

            ApkUpgradeApi api = retrofit.create(ApkUpgradeApi.class);

            // Cancelling the subscription cancels the request.
            emitter.setDisposable(api.latestVersion(appId, versionCode, signature, packageName)
              .observeOn(Schedulers.io())
              .subscribeOn(Schedulers.computation())
              .subscribe((wrapper) -> {
                  if (wrapper.statusCode == 200) {
                      LatestAppInfo info = wrapper.latestAppInfo;

                      emitter.onNext(new CheckVersionResult(true, info.version, info.note, info.date, info.url, info.versionCode));
                      emitter.onComplete();
                  } else if (wrapper.statusCode == 705) {
                      // Status 705 means no newer version. The placeholder has available=false,
                      // empty strings, the current date and a zero version code.
                      emitter.onNext(new CheckVersionResult(false, "", "", new Date(), "", 0L));
                      emitter.onComplete();
                  } else {
                      emitter.onError(new Throwable("Server return: code=" + wrapper.statusCode + ", msg=" + wrapper.msg));
                  }
              }, emitter::onError, emitter::onComplete));
        }, BackpressureStrategy.DROP);
    }
}
