/*
 * Builds a cold Flowable that, once subscribed, resolves an app id, reads the installed package's
 * version code and a signing-certificate digest, and queries the latestAppV2 endpoint through the
 * shared Retrofit from AppStoreServerFactory. getSignature picks the signer list by API level and
 * passes it to signatureDigest, which hashes each signature and joins the results. The server's
 * status code decides the outcome: 200 emits an update result, 705 emits a placeholder, and any
 * other code becomes an error. The emitter owns the network subscription through setDisposable, so
 * cancelling the outer Flowable disposes the call.
 */
package com.rennovex.libapkupgrade;

import org.jetbrains.annotations.Nullable;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import androidx.core.content.pm.PackageInfoCompat;

import com.rennovex.libapkupgrade.internal.ApkUpgradeApi;
import com.rennovex.libapkupgrade.internal.AppStoreServerFactory;
import com.rennovex.libapkupgrade.internal.LatestAppInfoV2;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;

public final class ApkNewVersionCheckerV2 {
    public static final boolean DEBUG = false;

    /**
     * Returns null when the package lookup fails, when signingInfo is null, or when the pre-28
     * signatures array is null, empty or starts with null; the caller turns null into a "failed to
     * get signature" error.
     */
    final String getSignature(Context context) {
        String str = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);

                if (packageInfo.signingInfo == null) {
                    return null;
                }

                if (packageInfo.signingInfo.hasMultipleSigners()) {
                    Signature[] signatures = packageInfo.signingInfo.getApkContentsSigners();

                    return signatureDigest(signatures);
                } else {
                    // With a single signer, the history holds the current certificate plus any
                    // earlier rotated ones, so each becomes one comma-separated entry.
                    Signature[] signatures = packageInfo.signingInfo.getSigningCertificateHistory();

                    return signatureDigest(signatures);
                }
            } else {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

                if (packageInfo.signatures != null) {

                    if (packageInfo.signatures.length != 0) {
                        if (packageInfo.signatures[0] != null) {

                            str = signatureDigest(packageInfo.signatures);
                        }
                    }
                }


            }
        } catch (PackageManager.NameNotFoundException unused) {

        }

        return str;
    }

    @NotNull
    public final Flowable<CheckVersionResultV2> requestCheckNewVersion(@NotNull Context context, @NotNull String uid, @Nullable String appId) {

        // Nothing below runs until subscription, and each subscriber triggers its own lookups and
        // request; exceptions thrown in this lambda, such as NameNotFoundException, reach the
        // subscriber as onError.
        Flowable<CheckVersionResultV2> requestingFlowable = Flowable.create((emitter) -> {
            Retrofit retrofit = AppStoreServerFactory.Companion.getRetrofit();

            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            // An explicitly given appId wins over the manifest meta-data
            String resolvedAppId = appId == null || appId.length() == 0
                    ? applicationInfo.metaData.getString("Rennovex_AppId", "")
                    : appId;

            // An empty id fails before any network call is made.
            if (resolvedAppId.length() == 0) {
                emitter.onError(new Throwable("no appId(Rennovex_AppId) found in AndroidManifest.xml, please check."));
                return;
            }

            String packageName = context.getPackageName();

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

            String versionName = packageInfo.versionName;

            // On API 28 and above this value combines versionCodeMajor with versionCode into one
            // long.
            long versionCode = PackageInfoCompat.getLongVersionCode(packageInfo);


            String signature = getSignature(context);
            if (signature == null) {
                emitter.onError(new Throwable("failed to get signature"));
                return;
            }



            ApkUpgradeApi api = retrofit.create(ApkUpgradeApi.class);

            // subscribeOn runs the request subscription on the computation scheduler and observeOn
            // delivers the reply on the io scheduler, so emitter calls happen on an io thread and
            // UI code needs its own observeOn.
            emitter.setDisposable(api.latestAppV2(resolvedAppId, versionCode, signature, packageName, uid)
              .observeOn(Schedulers.io())
              .subscribeOn(Schedulers.computation())
              .subscribe((wrapper) -> {

                  // On status 200 the first argument is true and every other field is copied from
                  // latestAppInfo.
                  if (wrapper.statusCode == 200) {

                      LatestAppInfoV2 info = wrapper.latestAppInfo;

                      emitter.onNext(new CheckVersionResultV2(true, info.version, info.note, info.date, info.url, info.versionCode, info.upgrade));
                      emitter.onComplete();

                  } else if (wrapper.statusCode == 705) {

                      // Status 705 completes normally rather than erroring, with a placeholder
                      // result: false, empty strings, the current time, version code 0 and upgrade
                      // 0.
                      emitter.onNext(new CheckVersionResultV2(false, "", "", new Date(), "", 0L, 0));

                      emitter.onComplete();
                  } else {
                      emitter.onError(new Throwable("Server return: code=" + wrapper.statusCode + ", msg=" + wrapper.msg));
                  }
              }, (throwable) -> {

                  emitter.onError(throwable);
              }, () -> {

                  // Once the emitter has already completed or errored from the success branch,
                  // this later completion is ignored.
                  emitter.onComplete();
              }));
        }, BackpressureStrategy.DROP);

        return requestingFlowable;
    }

    /**
     * Takes the SHA-1 of the encoded certificate bytes; a 20-byte digest encodes to 28 URL-safe
     * characters, ending in one '=', followed by a newline because NO_WRAP is not set.
     */
    private final String signatureDigest(Signature sig) {
        byte[] signature = sig.toByteArray();


        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");

            byte[] digest = md.digest(signature);

            return Base64.encodeToString(digest, Base64.URL_SAFE);
        } catch (NoSuchAlgorithmException e) {
            // The null is skipped by the array overload, so no empty entry is added.
            return null;
        }
    }

    // Comma-separated URL-safe Base64 SHA-1 digests of the given signatures
    private final String signatureDigest(Signature[] signatures) {

        // The first flag keeps a leading comma out, so two signers give "A,B" and one gives "A";
        // if no digest succeeds, the result is "", not null.
        StringBuilder builder = new StringBuilder();
        boolean first = true;

        for (Signature signature : signatures) {
            String digest = signatureDigest(signature);
            if (digest != null) {
                if (first) {
                    builder.append(digest);
                    first = false;
                } else {
                    builder.append(",")
                           .append(digest);
                }
            }
        }

        String result = builder.toString();

        return result;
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
