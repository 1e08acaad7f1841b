package unnamed;

import android.content.Context;

import com.rennovex.andisplay.android.utils.NetUtils;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

/**
 * Turns a six-character cast code (letters and digits) into the box's IP address. The code works
 * like the eight-digit one in CastScreenCodeFragment, written in base 36 (digits, then letters,
 * either case): two characters of key, then the third and the fourth octet, each XOR-ed with the
 * key, in two characters. The first two octets are the phone's own.
 */
public class PinIpParser {

    /**
     * The dotted address, or null when the code is malformed or the phone has no Wi-Fi address.
     * Octets above 255 are returned as decoded; the caller validates the address.
     */
    public String parse(String code) {
        if (code == null || code.length() != 6) {
            return null;
        }
        int key = decode(code, 0);
        int a = decode(code, 2);
        int b = decode(code, 4);
        if (key < 0 || a < 0 || b < 0) {
            return null;
        }
        String hostIp = hostIp();
        if (hostIp == null) {
            return null;
        }
        String[] parts = hostIp.split("\\.");
        return parts[0] + "." + parts[1] + "." + (a ^ key) + "." + (b ^ key);
    }

    /**
     * The base-36 value of the two characters at start, or -1 when one is not a letter or digit.
     */
    private static int decode(String code, int start) {
        int high = Character.digit(code.charAt(start), 36);
        int low = Character.digit(code.charAt(start + 1), 36);
        if (high < 0 || low < 0) {
            return -1;
        }
        return high * 36 + low;
    }

    private static String hostIp() {
        Context context = DisplayApplication.appContext;
        if (context == null) {
            return null;
        }
        try {
            String ip = NetUtils.getWifiIp(context);
            return "0.0.0.0".equals(ip) ? null : ip;
        } catch (RuntimeException e) {
            // No Wi-Fi service on this device.
            return null;
        }
    }
}
