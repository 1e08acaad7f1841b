/*
 * Stand-in for Huawei scan kit's HmsScan (com.huawei.hms:scan, not served by a registry): one
 * code read by the RemoteView stand-in, with the members the app reads.
 */
package com.huawei.hms.ml.scan;

public class HmsScan {

    /** The format that reads QR codes, the only one the stand-in reads. */
    public static final int QRCODE_SCAN_TYPE = 1;

    /** The text the code holds. */
    public String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }
}
