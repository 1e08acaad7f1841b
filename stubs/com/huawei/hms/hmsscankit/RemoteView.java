/*
 * Stand-in for Huawei scan kit's RemoteView (com.huawei.hms:scan, not served by a registry): the
 * scanner view of a custom scan screen, with the members the app calls. While the activity is
 * resumed it watches the camera stand-in (standin.camera.CameraFeed), reads QR codes from its
 * frames with ZXing and reports dark frames. The whole frame is read; the bounding box only says
 * where the screen draws its frame. The stand-in camera has no torch.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

import standin.camera.CameraFeed;

public class RemoteView extends FrameLayout implements CameraFeed.Viewer {

    private final boolean continuouslyScan;

    private boolean paused;

    private boolean dark;

    private OnResultCallback resultCallback;

    private OnLightVisibleCallBack lightVisibleCallback;

    private RemoteView(Builder builder) {
        super(builder.context);
        continuouslyScan = builder.continuouslyScan;
    }

    public void setOnResultCallback(OnResultCallback callback) {
        resultCallback = callback;
    }

    public void setOnLightVisibleCallback(OnLightVisibleCallBack callback) {
        lightVisibleCallback = callback;
    }

    /** Without continuous scanning, a read code pauses scanning until this is called. */
    public void resumeContinuouslyScan() {
        paused = false;
    }

    public void pauseContinuouslyScan() {
        paused = true;
    }

    public void switchLight() {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        CameraFeed.open(this);
    }

    public void onPause() {
        CameraFeed.close(this);
    }

    public void onStop() {
    }

    public void onDestroy() {
        CameraFeed.close(this);
    }

    @Override
    public void onFrame(Bitmap frame) {
        boolean frameDark = CameraFeed.isDark(frame);
        if (frameDark != dark) {
            dark = frameDark;
            if (lightVisibleCallback != null) {
                lightVisibleCallback.onVisibleChanged(dark);
            }
        }
        if (paused) {
            return;
        }
        String text = CameraFeed.decodeQrCode(frame);
        if (text != null && resultCallback != null) {
            paused = !continuouslyScan;
            resultCallback.onResult(new HmsScan[]{new HmsScan(text)});
        }
    }

    public static class Builder {

        private Activity context;

        private boolean continuouslyScan = true;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setBoundingBox(Rect boundingBox) {
            return this;
        }

        public Builder setContinuouslyScan(boolean continuouslyScan) {
            this.continuouslyScan = continuouslyScan;
            return this;
        }

        /** The stand-in reads QR codes only. */
        public Builder setFormat(int format) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(this);
        }
    }
}
