package com.rennovex.quickshare.phone.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.rennovex.quickshare.phone.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.CastScreenCodeFragment;
import unnamed.FindDeviceFragment;

/**
 * The start screen: a splash, then two tabs, finding boxes on the network and typing a box's cast
 * code. Other screens come back here with SINGLE_TOP after posting BusEvent 701.
 */
public class FindDeviceActivity extends BaseActivity {
    private static final long SPLASH_MILLIS = 2000;

    /**
     * The cast-code digits last typed and last chosen; CastScreenCodeFragment keeps them here so
     * they outlive its views.
     */
    public static List<String> recentNames = new ArrayList<>();
    public static List<String> selectedNames = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private View splash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_device);

        splash = findViewById(R.id.fl_splash);
        findViewById(R.id.button_splash_skip).setOnClickListener(v -> hideSplash());
        handler.postDelayed(this::hideSplash, SPLASH_MILLIS);

        RadioGroup tabs = findViewById(R.id.rg_main);
        tabs.setOnCheckedChangeListener((group, checkedId) -> showTab(checkedId));
        if (savedInstanceState == null) {
            tabs.check(R.id.rb_find_device);
        }
    }

    private void hideSplash() {
        splash.setVisibility(View.GONE);
    }

    private void showTab(int checkedId) {
        Fragment tab = checkedId == R.id.rb_cast_screen_code
                ? CastScreenCodeFragment.getInstance() : FindDeviceFragment.getInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, tab).commit();
    }

    /**
     * The tabs ask for permissions through this activity and handle the answers themselves, so
     * the answer goes on to the tab that is showing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment tab = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (tab != null) {
            tab.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
