/*
 * Small Android helpers: version comparison and checking, recursive file deletion, reading system
 * properties by reflection, finding the package on top and launching a package. Most failures are
 * caught and turned into a default value or false. compareVersion instead throws on null input.
 */
package com.rennovex.andisplay.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class CommonUtils {
    public static String LAUNCHER_PACKAGE = "com.rennovex.launcher";
    public static String TV_PACKAGE = "com.mstar.tv.tvplayer.ui";

    /**
     * 0:equal<br>
     * >0:version1>version2<br>
     * <0:version1<version2<br>
     *
     * @throws Exception illegal param
     */
    public static int compareVersion(String version1, String version2) throws Exception {
        if (version1 == null || version2 == null) {
            throw new Exception("compareVersion error:illegal params.");
        }
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        int idx = 0;
        // Parts are compared one by one, and a longer part counts as larger before its text is
        // compared, so "1.10" vs "1.9" gives 1. If all shared parts match, more parts is larger,
        // so "1.2" vs "1.2.0" gives -1. Only the sign carries meaning.
        int minLength = Math.min(versionArr1.length, versionArr2.length);// get min length
        int diff = 0;
        while (idx < minLength
                && (diff = versionArr1[idx].length() - versionArr2[idx].length()) == 0 // check length
                && (diff = versionArr1[idx].compareTo(versionArr2[idx])) == 0) {// check value
            ++idx;
        }
        diff = (diff != 0) ? diff : versionArr1.length - versionArr2.length;
        return diff;
    }

    public static boolean deleteDir(File dir) {
        // Deletes depth first; the first failure stops the walk and returns false, and whatever
        // was already deleted stays deleted.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // File.list returns null on an I/O error, which counts as a failure.
            if (children == null) {
                return false;
            }
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete(); // dir is file or dir is empty
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "1.0.0";
        }
    }

    public static String getSystemProperties(String key, String defValue) {
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection; any
            // exception, including the class being absent, returns defValue.
            Class<?> klass = Class.forName("android.os.SystemProperties");
            Method getDefMethod = klass.getMethod("get", new Class[]{String.class, String.class});
            return (String) getDefMethod.invoke(klass.newInstance(), new Object[]{key, defValue});
        } catch (Exception e) {
            return defValue;
        }
    }

    public static boolean inExcludeList() {
        String platform = CommonUtils.getSystemProperties(Constants.KEY_PROPERTY_MACHINE_TYPE, "UNKOWN");
        new StringBuilder().append("platform=").append(platform);
        for (String p : Constants.EXCLUDE_PLATFORMS) {
            if (p.equals(platform)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTopPackage(Context context, String pkg) {
        String pck = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested, and its top activity's package is compared; if no task
        // is returned, the result is false.
        List<RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && tasks.size() > 0) {
            RunningTaskInfo task = tasks.get(0);
            ComponentName componentInfo = task.topActivity;
            pck = componentInfo.getPackageName().toString();
        }
        if (pck == null) return false;
        return pck.equals(pkg);
    }

    public static void startApp(Context context, String pkg) {
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(pkg);
        // A package with no launch intent is skipped silently.
        if (launchIntent != null) {
            try {
                context.startActivity(launchIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean validateClientVersion(Context context, int maxVer, int minVer, int buildVer) {
        String appVersion = getAppVersion(context);
        int version = 0;
        int subVersion = 0;
        int buildVersion = 0;
        try {
            // Needs at least three numeric parts; fewer parts or a part that is not a number
            // returns false.
            String[] ss = appVersion.split("\\.");
            version = Integer.parseInt(ss[0]);
            subVersion = Integer.parseInt(ss[1]);
            buildVersion = Integer.parseInt(ss[2]);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // only compare major version and minor version
        boolean match = (version == maxVer && subVersion == minVer) || (version == maxVer && subVersion == minVer && buildVersion >= buildVer);
        return match;
    }
}
