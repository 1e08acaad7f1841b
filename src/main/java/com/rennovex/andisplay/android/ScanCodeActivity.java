/*
 * Shows a full-screen, screen-on scanning view and returns its outcome to the caller as an
 * activity result. onCreate binds the ZBarView and makes this activity its delegate and the back
 * area's click listener. onStart and onStop call into the scanner, and onDestroy calls scanner.d()
 * before the superclass. A non-null scan string returns code 1001 with result_type 1 and
 * result_string, while the failure callback returns 1001 with result_type 2 only; both finish the
 * activity.
 */
package com.rennovex.andisplay.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import ru.noties.debug.Debug;
import ru.noties.debug.out.AndroidLogDebugOutput;

public class ScanCodeActivity extends BaseActivity implements QRCodeView.e, View.OnClickListener {

    private QRCodeView scanner;
    private RelativeLayout backLayout;

    /**
     * 可进行扫码
     */
    private boolean scanAllowed = true;

    /**
     * Runs on every success callback before the null check, so a null result still vibrates for
     * 200 ms but leaves the screen open.
     */
    private void Vibrate2() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200L);
    }

    // 扫码成功回调
    @Override
    public void a(String result) {
        Vibrate2();
        if (result != null) {
            Intent intent = new Intent();
            intent.putExtra("result_type", 1);
            intent.putExtra("result_string", result);
            this.setResult(1001, intent);
            finish();
        }
    }

    @Override
    public void a(boolean changed) {
        // scanAllowed only ever goes from true to false here; nothing in this class sets it back.
        if (changed && scanAllowed) {
            scanAllowed = false;
        }
    }

    // 扫码失败回调
    @Override
    public void a() {
        Intent intent = new Intent();
        intent.putExtra("result_type", 2);
        this.setResult(1001, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_scan_back) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Debug.init(new AndroidLogDebugOutput(false));
        super.onCreate(savedInstanceState);
        //保持屏幕常亮并全屏显示
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.scancodeactivity);
        // The cast needs qrcode_view in scancodeactivity to be a ZBarView, otherwise a
        // ClassCastException is thrown.
        scanner = (ZBarView) findViewById(R.id.qrcode_view);
        //扫码监听
        scanner.setDelegate(this);
        //返回监听
        backLayout = (RelativeLayout) findViewById(R.id.layout_scan_back);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        scanner.d();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // These three run in this order on every start, pairing with i() in onStop.
        scanner.g();
        scanner.f();
        scanner.h();
    }

    @Override
    protected void onStop() {
        scanner.i();
        super.onStop();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
