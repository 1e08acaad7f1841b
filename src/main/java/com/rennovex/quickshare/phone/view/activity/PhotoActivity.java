/*
 * Hosts either a camera fragment or an album fragment in fl_photo_fragment, chosen by the
 * photoActionFlag intent extra (default 1, the camera). The static fragmentState records which
 * fragment is showing and drives back handling. The up arrow and the back key run the same logic:
 * in camera mode they return from the album to the camera, and otherwise they finish. onCreate
 * registers on the default EventBus, builds the centered action bar title, picks the first
 * fragment and asks the media scanner to rescan DCIM/Camera. A bus event with code 701 finishes
 * the activity.
 */
package com.rennovex.quickshare.phone.view.activity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.rennovex.quickshare.phone.R;

import java.io.File;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.BusEvent;
import unnamed.CameraFragment;
import unnamed.PhotoFragment;

public class PhotoActivity extends BaseActivity {
    public ActionBar actionBar;
    public CameraFragment cameraFragment;
    public PhotoFragment albumFragment;
    /**
     * Possible values of the photoActionFlag extra. The checks below compare against the literal
     * 1.
     */
    public static final int ACTION_PICK_PHOTO = 1;
    public static final int ACTION_CAMERA_ALBUM = 2;
    public int photoActionFlag = 1;
    public String cameraPath;
    /**
     * Static, so the value is shared by all instances and outlives this activity. 1 means the
     * camera fragment is showing and 2 means the album fragment.
     */
    public static int fragmentState = 1;
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static Activity currentActivity;

    public void refreshCameraMedia() {
        // Builds the DCIM/Camera/ path under the external storage root. The broadcast asks the
        // media scanner to rescan that path so new photos show up.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(new File(path)));
        this.sendBroadcast(intent);
    }

    public String getCameraPath() {
        return this.cameraPath;
    }

    public void setCameraPath(String path) {
        this.cameraPath = path;
    }

    public final void initViews() {
        this.actionBar = this.getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);
        this.actionBar.setHomeAsUpIndicator(R.drawable.ripple_actionbar_back_btn);
        this.actionBar.setDisplayShowTitleEnabled(false);
        this.actionBar.setDisplayShowCustomEnabled(true);
        TextView customView = new TextView(this);
        customView.setText(R.string.actionbar_title_photo_label_text);
        customView.setTextSize(18.0F);
        customView.setTextColor(-16777216);
        LinearLayout titleLayout = new LinearLayout(this);
        this.actionBar.setCustomView(titleLayout, new ActionBar.LayoutParams(-2, -2));
        ActionBar.LayoutParams params = (ActionBar.LayoutParams)titleLayout.getLayoutParams();
        // center the title horizontally
        params.gravity = 1 | params.gravity & -8;
        titleLayout.addView(customView);
        this.actionBar.setCustomView(titleLayout, params);
        cameraFragment = new CameraFragment();
        // The shared instance from getInstance replaces the one just built, so the back handling
        // later swaps back to this same object.
        cameraFragment = CameraFragment.getInstance();
        albumFragment = new PhotoFragment();
        this.albumFragment = PhotoFragment.getInstance();
        // Flag 1 (the default) shows the camera fragment. Any other value presets cameraPath and
        // shows the album.
        if(this.photoActionFlag == 1) {
            this.changeFragment(cameraFragment);
            fragmentState = 1;
        } else {
            // Stored for getCameraPath before the album fragment is shown.
            setCameraPath("/storage/emulated/0/DCIM/Camera");
            this.changeFragment(albumFragment);
            fragmentState = 2;
        }

    }

    /**
     * replace swaps out whatever fl_photo_fragment holds. Nothing is added to the back stack, so
     * onKeyUp and onSupportNavigateUp handle going back by hand.
     */
    public void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_photo_fragment, fragment);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        // 1 locks portrait orientation, and 128 keeps the screen on.
        this.setRequestedOrientation(1);
        this.getWindow().setFlags(128, 128);
        this.setContentView(R.layout.activity_photo);
        this.getSupportActionBar().setElevation(0.0F);
        // Paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
        // Must be read before initViews, which uses it to pick the first fragment.
        this.photoActionFlag = this.getIntent().getIntExtra("photoActionFlag", 1);
        this.initViews();
        this.refreshCameraMedia();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, so no later bus event reaches this activity as it
        // is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Camera mode: from the camera (state 1) it leaves, and from the album (state 2) it goes
        // back to the camera. Every other mode finishes.
        if(this.photoActionFlag == 1) {
            if(fragmentState == 1) {
                this.finish();
            }

            if(fragmentState == 2) {
                this.changeFragment(cameraFragment);
                fragmentState = 1;
            }
        } else {
            this.finish();
        }

        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 4 is KEYCODE_BACK and 1 is ACTION_UP. Returning true consumes the key, so the default
        // back handling does not also run.
        if(keyCode == 4 && event.getAction() == 1) {
            if(this.photoActionFlag == 1) {
                if(fragmentState == 1) {
                    this.finish();
                }

                if(fragmentState == 2) {
                    this.changeFragment(cameraFragment);
                    fragmentState = 1;
                }
            } else {
                this.finish();
            }

            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent event) {
        int what = event.getCode();
        // Any other bus code is ignored.
        if(what == 701) {
            this.finish();
        }

    }
}
