/*
 * Installs an APK file on the device. installPackage chooses the route by SDK level. On Android 9
 * and above it copies the file into a PackageInstaller session and commits it with a broadcast
 * PendingIntent. Below that it calls PackageManager's hidden installPackage through reflection.
 * Both routes return true once the install request has been handed to the system, and false when
 * they fail.
 */
package com.rennovex.libapkupgrade.internal;

import androidx.annotation.RequiresApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import ru.noties.debug.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;


public class ApplicationManager {

    public final static int INSTALL_SUCCEEDED = 1;

    private OnInstalledPackaged onInstalledPackaged;

    public void setOnInstalledPackaged(OnInstalledPackaged onInstalledPackaged) {
        this.onInstalledPackaged = onInstalledPackaged;
    }

    /**
     * API 28 (P) and above go through PackageInstaller sessions; anything older uses the
     * reflective call.
     */
    public boolean installPackage(Context context, File apkFile) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return installAndroid9AndAbove(context, apkFile);
        } else {
            return silentInstallBelowAndroid9(context, apkFile);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean installAndroid9AndAbove(Context context, File apkFile) {
        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        // The package name is read from the APK file itself; an archive that cannot be parsed
        // gives null, and the install is refused before any session is created.
        String packageName = getApkPackageName(context.getPackageManager(), apkFile.getAbsolutePath());
        if (packageName == null) {
            return false;
        }

        params.setAppPackageName(packageName);
        // setAllowDowngrade is a hidden API, so it is called via reflection
        try {
            Method method = PackageInstaller.SessionParams.class.getMethod("setAllowDowngrade", boolean.class);
            method.setAccessible(true);
            method.invoke(params, true);
        } catch (Exception e) {
            // If the method cannot be found or invoked, the exception is only printed and the
            // install continues without the downgrade setting.
            e.printStackTrace();
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        PackageInstaller.Session session = null;

        try {
            final int sessionId = packageInstaller.createSession(params);
            session = packageInstaller.openSession(sessionId);
            // A length of -1 tells the session the size is unknown; the entry is named after the
            // package.
            outputStream = session.openWrite(packageName, 0, -1);
            inputStream = new FileInputStream(apkFile);
            int bits;
            byte[] buffer = new byte[1024];

            while ((bits = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bits);
            }
            // fsync flushes the written bytes to storage before the stream is closed and the
            // session is committed.
            session.fsync(outputStream);

            outputStream.close();
            // Setting each stream to null after closing it keeps the finally block from closing it
            // a second time.
            outputStream = null;

            inputStream.close();
            inputStream = null;

            int flag = 0;

            // API 31 requires a mutability flag on PendingIntents; older levels pass no flags.
            if (Build.VERSION.SDK_INT >= 31) {    // S
                flag = PendingIntent.FLAG_MUTABLE;
            }

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setPackage(context.getPackageName());
            // The session id is used as the request code, so each session gets its own
            // PendingIntent instead of reusing an earlier one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, intent, flag);
            IntentSender statusReceiver = pendingIntent.getIntentSender();
            // commit returns at once and the install result is sent to this broadcast later, so
            // true only means the session was submitted.
            session.commit(statusReceiver);

            return true;
        } catch (Exception e) {
            Debug.e("" + e.getMessage());
            // A session that was opened and then failed is abandoned so its partial data is
            // discarded; failures before openSession leave session null and nothing to abandon.
            if (session != null) {
                session.abandon();
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Looks up the hidden PackageInstallObserver class and PackageManager.installPackage(Uri,
     * observer, int, String) by reflection, then calls it with the file URI, the flag value 2 and
     * a null installer name. Any lookup or invocation failure is printed and returns false.
     */
    private boolean silentInstallBelowAndroid9(Context context, File apkFile) {
        PackageManager packageManager = context.getPackageManager();
        Class<?> clazz = packageManager.getClass();
        try {
            Class<?> packageInstallObserverClazz = Class.forName("android.app.PackageInstallObserver");
            Constructor<?> declaredConstructor = packageInstallObserverClazz.getDeclaredConstructor();
            declaredConstructor.setAccessible(true);
            Object packageInstallObserver = declaredConstructor.newInstance();
            Uri packageUri = Uri.fromFile(apkFile);
            Method iInstallPackageMethod = clazz.getDeclaredMethod("installPackage", Uri.class, packageInstallObserverClazz, int.class, String.class);
            iInstallPackageMethod.setAccessible(true);
            iInstallPackageMethod.invoke(packageManager, packageUri, packageInstallObserver, 2, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String getApkPackageName(PackageManager pm, String apkFileName) {
        // Flags 0 request only the basic package info, which is enough to read packageName.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFileName, 0);
        if (packageInfo != null) {
            return packageInfo.packageName;
        }
        return null;
    }
}
