/*
 * Start screen that shows activity_launcher and offers three click handlers taking a View. Each
 * handler opens one activity in a new task: CastSearchActivity for PIN input, ScanActivity or
 * MainActivity.
 */
package com.rennovex.andisplay.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class LauncherActivity extends BaseActivity {

    public void onClickInputShare(View view) {
        Intent intent = new Intent(this, CastSearchActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is set the same way in all three handlers.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onClickScan(View view) {
        Intent intent = new Intent(this, ScanActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onClickSearch(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
    }

}
