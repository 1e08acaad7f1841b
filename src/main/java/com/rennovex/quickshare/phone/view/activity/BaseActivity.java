/*
 * Base activity that the screens below extend. onCreate acquires a bright-screen wake lock and
 * pins the font scale to 1.0, and onDestroy releases the lock. Both onDestroy and permission
 * results pass the activity to PermissionRequester.clear. The lock is one static field shared by
 * all subclasses, so each new instance replaces the current lock, and any destroyed instance
 * releases whichever lock is current.
 */
package com.rennovex.quickshare.phone.view.activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.PermissionRequester;

public class BaseActivity extends AppCompatActivity {

    /**
     * Null whenever no lock has been taken or after keepScreenOn(false); only keepScreenOn assigns
     * it.
     */
    protected static PowerManager.WakeLock wakeLock;

    @SuppressLint("InvalidWakeLockTag")
    public static void keepScreenOn(Context context, boolean on) {
        if (on) {
            PowerManager powerManager = (PowerManager) context.getSystemService(POWER_SERVICE);
            // Releasing a still-held lock first means a repeated call with on true never leaves an
            // older lock held with no reference to it.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = powerManager
                    .newWakeLock(
                            PowerManager.ON_AFTER_RELEASE
                                    | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                            "==KeepScreenOn==");
            wakeLock.acquire();
        } else {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    /**
     * Builds an activity PendingIntent with request code 1 for an Intent restricted to this app's
     * package. The raw flag value passed depends only on whether SDK_INT is above 30.
     */
    public PendingIntent getDefalutIntent(int i) {
        if (Build.VERSION.SDK_INT>30) {
            return PendingIntent.getActivity(this, 1, new Intent().setPackage(getPackageName()), 67108864);
        }else {
            return PendingIntent.getActivity(this, 1, new Intent().setPackage(getPackageName()),  1073741824);
        }
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call super.onCreate before setContentView, so the wake lock and the fixed
        // font scale are in place before their layouts inflate.
        BaseActivity.keepScreenOn(this,true);

        // Ignore the system font scale
        Resources res = getResources();
        Configuration cfg = res.getConfiguration();
        cfg.fontScale = 1.0f;
        res.updateConfiguration(cfg, res.getDisplayMetrics());
    }

    @Override
    public void onDestroy() {
        PermissionRequester.clear(this);
        super.onDestroy();
        BaseActivity.keepScreenOn(this, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionRequester.clear(this);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
