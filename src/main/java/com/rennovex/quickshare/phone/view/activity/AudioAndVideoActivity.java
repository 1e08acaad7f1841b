/*
 * Hosts a video list and an audio list in one container and swaps between them with two radio tabs
 * in a custom action bar. initViews creates both fragments once and shows the video list first,
 * and every tab switch reuses those same instances. The activity publishes itself in the static
 * instance field and listens on the default EventBus, where event code 701 closes it. It registers
 * with the bus in onCreate and unregisters in onDestroy.
 */
package com.rennovex.quickshare.phone.view.activity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.rennovex.quickshare.phone.R;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AudioFragment;
import unnamed.BusEvent;
import unnamed.VideoFragment;

/**
 * 音视频分类Activity
 */
public class AudioAndVideoActivity extends BaseActivity {

    public ActionBar actionBar;
    public VideoFragment videoFragment;
    public AudioFragment audioFragment;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this object, so
     * destroying an older instance does not wipe out a newer one.
     */
    public static Activity instance;
    public Dialog dialog;


    public final void initViews() {
        new VideoFragment();
        videoFragment = VideoFragment.newInstance();
        new AudioFragment();
        audioFragment = AudioFragment.newInstance();
        // The video tab is the initial content; the audio fragment stays detached until its tab is
        // tapped.
        changeFragment(videoFragment);

        // 初始化自定义ActionBar
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.custom_view_actionbar_audio_and_video, null);
        final ImageView backButton = (ImageView) mCustomView.findViewById(R.id.actionbar_back);
        final RadioButton audioTabButton = (RadioButton) mCustomView.findViewById(R.id.actionbar_tab_audio);
        final RadioButton videoTabButton = (RadioButton) mCustomView.findViewById(R.id.actionbar_tab_video);
        // 返回按钮点击事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioAndVideoActivity.this.finish();
            }
        });
        // 音乐按钮点击事件
        audioTabButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                // The tapped tab unchecks the other one by hand, so only one stays checked, then
                // swaps in its fragment.
                videoTabButton.setChecked(false);
                changeFragment(audioFragment);
            }
        });
        // 视频按钮点击事件
        videoTabButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                audioTabButton.setChecked(false);
                changeFragment(videoFragment);
            }
        });

        actionBar = getSupportActionBar();
        // 自定义ActionBar
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(mCustomView,
                new ActionBar.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置界面的Fragment
     */
    private void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_av_fragment, fragment);
        transaction.commit();
    }

    //订阅接收
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent event) {
        // ThreadMode.MAIN delivers on the UI thread, so finish runs there whichever thread posted;
        // any code other than 701 is ignored.
        switch (event.getCode()) {
            case 701:
                finish();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_audio_and_video);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setElevation(0);

        // Registered before initViews and undone first thing in onDestroy, so the bus stops
        // delivering to this activity once it is torn down.
        EventBus.getDefault().register(this);

        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

}
