/*
 * Stand-in for BGA's ZBarView (cn.bingoogolapple:bga-qrcode-zbar, not served by a registry): the
 * QRCodeView that reads QR codes, here with ZXing core in place of the ZBar native library.
 */
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import standin.camera.CameraFeed;

public class ZBarView extends QRCodeView {

    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String processData(Bitmap frame) {
        return CameraFeed.decodeQrCode(frame);
    }
}
