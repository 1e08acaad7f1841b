package unnamed;

import java.util.Locale;

/**
 * Which product and edition this build is, plus the time helpers of the DLNA player screens.
 * Both are decided once, in PRODUCT and EDITION: this is the QuickShare app
 * (com.rennovex.quickshare.phone), full edition. FlavorUtils' four variants are the four products.
 */
public class DeviceTypes {

    private enum Product { QUICKSHARE, QS_FREEDOM, QS_FREEDOM_VARIANT, QS_PROJECTOR, SCREEN_SHARE }

    private static final Product PRODUCT = Product.QUICKSHARE;

    private enum Edition { FULL, SIMPLE, NO_ULTRASONIC, NO_ULTRASONIC_LITE, SIMPLE_LITE }

    private static final Edition EDITION = Edition.FULL;

    public static boolean isQuickShare() {
        return PRODUCT == Product.QUICKSHARE;
    }

    public static boolean isQsFreedom() {
        return PRODUCT == Product.QS_FREEDOM;
    }

    public static boolean isQsFreedomVariant() {
        return PRODUCT == Product.QS_FREEDOM_VARIANT;
    }

    public static boolean isQsProjector() {
        return PRODUCT == Product.QS_PROJECTOR;
    }

    public static boolean isScreenShare() {
        return PRODUCT == Product.SCREEN_SHARE;
    }

    // The four device types, in the order the settings screens list them.

    public static boolean isFirstDeviceType() {
        return isQuickShare();
    }

    public static boolean isSecondDeviceType() {
        return isQsFreedom();
    }

    public static boolean isThirdDeviceType() {
        return isQsProjector();
    }

    public static boolean isFourthDeviceType() {
        return isScreenShare();
    }

    // Customer editions A to D: simple, no ultrasonic, no ultrasonic lite and simple lite.

    public static boolean isSimpleEdition() {
        return EDITION == Edition.SIMPLE;
    }

    public static boolean isNoUltrasonicEdition() {
        return EDITION == Edition.NO_ULTRASONIC;
    }

    public static boolean isNoUltrasonicLiteEdition() {
        return EDITION == Edition.NO_ULTRASONIC_LITE;
    }

    public static boolean isSimpleLiteEdition() {
        return EDITION == Edition.SIMPLE_LITE;
    }

    public static boolean isVariantA() {
        return isSimpleEdition();
    }

    public static boolean isVariantB() {
        return isNoUltrasonicEdition();
    }

    public static boolean isVariantC() {
        return isNoUltrasonicLiteEdition();
    }

    public static boolean isVariantD() {
        return isSimpleLiteEdition();
    }

    /**
     * Nearby Direct (Wi-Fi Direct transfer) belongs to the full QuickShare edition.
     */
    public static boolean isNearbyDirectSupported() {
        return isQuickShare() && EDITION == Edition.FULL;
    }

    /**
     * Seconds in a DLNA time ("H+:MM:SS", optionally with ".fraction"; "MM:SS" and "SS" are
     * accepted too). Seek bars use these seconds. Null, "NOT_IMPLEMENTED" and other non-times
     * give 0.
     */
    public static int parseTime(String time) {
        if (time == null) {
            return 0;
        }
        String text = time.trim();
        int dot = text.indexOf('.');
        if (dot >= 0) {
            text = text.substring(0, dot);
        }
        int seconds = 0;
        try {
            for (String part : text.split(":", -1)) {
                seconds = seconds * 60 + Integer.parseInt(part);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return Math.max(seconds, 0);
    }

    /**
     * A DLNA time as an "mm:ss" label (total minutes, so 1:15:03 reads "75:03").
     */
    public static String formatTime(String time) {
        int seconds = parseTime(time);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A DLNA time as an "HH:MM:SS" label.
     */
    public static String formatDisplayTime(String time) {
        return formatSeekTime(parseTime(time));
    }

    /**
     * Seek-bar seconds as "HH:MM:SS", the form both shown in the label and sent as the DLNA seek
     * target (REL_TIME).
     */
    public static String formatSeekTime(int seconds) {
        int s = Math.max(seconds, 0);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
