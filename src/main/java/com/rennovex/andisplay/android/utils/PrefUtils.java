/*
 * Reads and writes the app's persistent settings in one private SharedPreferences file, reached on
 * every call through the application context from AppConfig.getInstance(). Each setter writes one
 * key and commits it. Each getter returns a fixed default when the key is absent. parseCastPort
 * and parseCastPortOrDefault turn typed port text into a port in the range 1–65535, with
 * DEFAULT_CAST_PORT as the fallback.
 */
package com.rennovex.andisplay.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import unnamed.AppConfig;

public class PrefUtils {

    /**
     * This is the preferences file name. Changing it starts a new empty file, and every saved
     * setting falls back to its default.
     */
    private static final String PRE_NAME = "com.rennovex.andisplay.client";

    /**
     * This is also the fallback for getCastPort() and parseCastPortOrDefault().
     */
    public static final int DEFAULT_CAST_PORT = 10022;
    /**
     * Stored key strings must stay exactly as written, including PRE_FRAME_RATE's value. Otherwise
     * values saved under the old text are no longer found.
     */
    private static final String PRE_BLUETOOTH_ADDRESS = "bluetooth_address";
    private static final String PRE_SERVER_BLUETOOTH_PAIR_STATE = "server_bluetooth_pair_state";
    private static final String PRE_AUTO_BLUETOOTH_DISCOVERY = "auto_bluetooth_discovery_switch";
    private static final String PRE_SOLUTION_MODE = "solution_mode"; // 默认接收器解决方案模式为全高清
    private static final String PRE_SHARESCREEN_MODE = "share_screen_mode";
    private static final String PRE_VERTICAL_MODE = "vertical_mode";
    private static final String PRE_AUDIO_TYPE = "audio_type";
    private static final String PRE_DEVICE_NAME = "sender_device_name";
    private static final String PRE_FRAME_RATE = "frame_mate";
    private static final String PRE_FILL_HEIGHT = "fill_height_switch";

    private static final String PRE_CONFIG_CAST_IP = "config_cast_ip";
    private static final String PRE_CONFIG_CAST_PORT = "config_cast_port";

    private static SharedPreferences getSharedPreferences() {
        // Using the application context keeps the lookup independent of any Activity's lifetime.
        return AppConfig.getInstance().getContext().getApplicationContext().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
    }

    public static void setBlueToothAddress(String address){
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(PRE_BLUETOOTH_ADDRESS, address);
        // commit() writes on the calling thread before returning, so a read right afterwards sees
        // the new value.
        editor.commit();
    }

    public static String getBluetoothAddress(){
        // If nothing is stored, this returns the literal "UNKOWN" rather than null.
        return getSharedPreferences().getString(PRE_BLUETOOTH_ADDRESS, "UNKOWN");
    }

    public static void setBlueToothState(int state) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(PRE_SERVER_BLUETOOTH_PAIR_STATE, state);
        editor.commit();
    }

    public static int getBluetoothState() {
        // Returns 0 when no pair state has been saved.
        return getSharedPreferences().getInt(PRE_SERVER_BLUETOOTH_PAIR_STATE, 0);
    }

    public static void setAutoBlueToothDiscovery(boolean on) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(PRE_AUTO_BLUETOOTH_DISCOVERY, on);
        editor.commit();
    }

    public static boolean getAutoBluetoothDiscovery() {
        // Defaults to true, so discovery stays on until it is explicitly turned off.
        return getSharedPreferences().getBoolean(PRE_AUTO_BLUETOOTH_DISCOVERY, true);
    }

    public static int getSolutionMode() {
        // Defaults to 1080 when no mode has been saved.
        return getSharedPreferences().getInt(PRE_SOLUTION_MODE, 1080);
    }

    public static void setSolutionMode(int mode) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(PRE_SOLUTION_MODE, mode);
        editor.commit();
    }

    public static int getShareScreenMode() {
        // Defaults to 2.
        return getSharedPreferences().getInt(PRE_SHARESCREEN_MODE, 2);
    }

    public static void setShareScreenMode(int mode) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(PRE_SHARESCREEN_MODE, mode);
        editor.commit();
    }

    public static boolean isVerticalMode() {
        return getSharedPreferences().getBoolean(PRE_VERTICAL_MODE, false);
    }

    public static void setVerticalMode(boolean on) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(PRE_VERTICAL_MODE, on);
        editor.commit();
    }

    public static int getAudioType() {
        // Defaults to 3.
        return getSharedPreferences().getInt(PRE_AUDIO_TYPE, 3);
    }

    public static void setAudioType(int type) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(PRE_AUDIO_TYPE, type);
        editor.commit();
    }

    public static String getDeviceName() {
        // Falls back to the device's Build.MODEL until a name is saved.
        return getSharedPreferences().getString(PRE_DEVICE_NAME, Build.MODEL);
    }

    public static void setDeviceName(String deviceName) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(PRE_DEVICE_NAME, deviceName);
        editor.commit();
    }

    /**
     * Reads versionName from the installed package, not from preferences. Throws
     * NameNotFoundException if the package lookup fails.
     */
    public static String getVersionName() throws PackageManager.NameNotFoundException {
        Context context = AppConfig.getInstance().getContext().getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        return packInfo.versionName;
    }

    public static String getCastIp() {
        // The default is a host name, not a dotted IP, so callers must accept either form.
        return getSharedPreferences().getString(PRE_CONFIG_CAST_IP, "pincode.cast-server.example");
    }

    public static void setCastIp(String ip) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(PRE_CONFIG_CAST_IP, ip);
        editor.commit();
    }

    public static int getCastPort() {
        return getSharedPreferences().getInt(PRE_CONFIG_CAST_PORT, DEFAULT_CAST_PORT);
    }

    public static void setCastPort(int port) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(PRE_CONFIG_CAST_PORT, port);
        editor.commit();
    }

    public static int getFrameRate() {
        // Defaults to 20 when no rate has been saved.
        return getSharedPreferences().getInt(PRE_FRAME_RATE, 20);
    }

    public static void setFrameRate(int frameRate) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(PRE_FRAME_RATE, frameRate);
        editor.commit();
    }

    public static boolean getFillHeightOption() {
        // Defaults to true.
        return getSharedPreferences().getBoolean(PRE_FILL_HEIGHT, true);
    }

    public static void setFillHeightOption(boolean fillHeight) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(PRE_FILL_HEIGHT, fillHeight);
        editor.commit();
    }

    public static void removeFromPrefs(String key) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // The key constants are private, so callers must pass the raw key string, for example
        // "setting_touch".
        editor.remove(key);
        editor.commit();
    }


    public static boolean getTouchEnable() {
        // No setter in this class writes "setting_touch". It reads as true until something else
        // stores false.
        return getSharedPreferences().getBoolean("setting_touch", true);
    }

    /**
     * 解析配置页端口，非法或空返回 null
     */
    public static Integer parseCastPort(String input) {
        if (input == null) {
            return null;
        }
        // Trimming lets " 8080 " parse as 8080, and all-whitespace input is treated as empty.
        String t = input.trim();
        if (t.isEmpty()) {
            return null;
        }
        try {
            // Non-digits and values beyond int range, such as "99999999999", throw and are caught
            // below. "0" and "70000" parse but fail the range check, so both return null.
            int p = Integer.parseInt(t);
            if (p >= 1 && p <= 65535) {
                return p;
            }
        } catch (NumberFormatException ignored) {
        }
        return null;
    }

    public static int parseCastPortOrDefault(String input) {
        Integer p = parseCastPort(input);
        // For example, "abc" gives null and so 10022, while "8080" gives 8080.
        return p != null ? p : PrefUtils.DEFAULT_CAST_PORT;
    }
}
