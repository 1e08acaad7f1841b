/*
 * Stand-in for lib_zxing's CaptureActivity (com.uuzuche:lib_zxing, not served by a registry): the
 * QR scanner screen the andisplay client opens for a result. While it shows, it watches the
 * camera stand-in (standin.camera.CameraFeed) and reads QR codes with ZXing core; the first code
 * read goes back to the caller as result_type 1 with its text in result_string, and the screen
 * closes.
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import standin.camera.CameraFeed;

public class CaptureActivity extends Activity implements CameraFeed.Viewer {

    @Override
    protected void onResume() {
        super.onResume();
        CameraFeed.open(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CameraFeed.close(this);
    }

    @Override
    public void onFrame(Bitmap frame) {
        String text = CameraFeed.decodeQrCode(frame);
        if (text == null || isFinishing()) {
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("result_type", 1).putExtra("result_string", text));
        finish();
    }
}
