/*
 * Tells whether the device is a given platform by comparing the ro.device.platform property, read
 * through CommonUtils.getSystemProperties, with a platform constant.
 */
package com.rennovex.andisplay.utils;

public class DeviceUtil {
    /**
     * judge the platform is or not 628
     */
    public static boolean is628() {
        String platform = CommonUtils.getSystemProperties("ro.device.platform", "UNKOWN");
        return Constants.PLATFORM_628.equals(platform);
    }

    public static boolean is638() {
        String platform = CommonUtils.getSystemProperties("ro.device.platform", "UNKOWN");
        return Constants.PLATFORM_638.equals(platform);
    }

}
