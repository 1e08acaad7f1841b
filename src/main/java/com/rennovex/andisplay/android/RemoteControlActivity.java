/*
 * Runs a remote-control screen for a box whose IP arrives in the intent's data_bundle, with one or
 * two pages in a pager. If the intent carries a URI, MIME type and metadata, it starts DLNA
 * playback on the selected device and shows only the playback page. Otherwise it shows the app
 * list and playback pages. Either way it connects on port 11022, and the connection callbacks post
 * messages to the handler, which shows, switches or dismisses a progress dialog or finishes the
 * activity. CommandEvents from the EventBus can also finish it or hide the dialog, and a static
 * wake lock keeps the screen on from onCreate to onDestroy.
 */
package com.rennovex.andisplay.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rennovex.andisplay.R;
import com.rennovex.andisplay.android.net.ConnectionManager;
import com.rennovex.andisplay.android.net.IConnectListener;
import com.rennovex.andisplay.android.events.CommandEvent;
import com.rennovex.andisplay.android.fragments.AppListFragment;
import com.rennovex.andisplay.android.fragments.NoSlideViewPager;
import com.rennovex.andisplay.android.fragments.PlaybackFragment;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.android.AndroidUpnpService;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.noties.debug.Debug;
import unnamed.DeviceItem;
import unnamed.DlnaPlayController;
import unnamed.ThumbnailItem;

public class RemoteControlActivity extends BaseActivity {

    // The old table's viewPager id (0x7f0901be), which the $$ViewBinder binds by number; this table
    // names it btn_remote_control_take_screenshot.
    @BindView(R.id.btn_remote_control_take_screenshot)
    NoSlideViewPager viewPager;

    public static List<ThumbnailItem> activityRecords = new ArrayList<>();
    String[] tabTitles;

    private List<Fragment> fragments = new ArrayList<>();
    private ConnectionManager connectionManager;
    private AppListFragment controlFragment;
    private ProgressDialog progressDialog;
    /**
     * Static because keepScreenOn is static; only one lock is tracked, and each on call replaces
     * the stored reference.
     */
    private static PowerManager.WakeLock wakeLock;
    private DeviceItem dmpDevice;
    private DlnaPlayController playerController;
    private AndroidUpnpService upnpService;
    private String playUri;
    private String mimeType;
    private String metaData;

    /**
     * Created on the activity's thread, so connection callbacks from any thread reach the dialog
     * through message codes: 1 connecting, 2 failed, 3 connected.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The dialog is built once and reused, so repeated start messages only reset
                    // its text and show it again.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(RemoteControlActivity.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setIndeterminate(true);
                    }
                    progressDialog.setMessage("Connecting...");
                    progressDialog.show();
                    break;
                case 2:
                    // The dialog is never created when playing content directly
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Any failure closes the screen; arg1 carries the listener's code but is not
                    // read here.
                    finish();
                    break;
                case 3:
                    progressDialog.dismiss();
                    // Once connected, the box's apps are asked for and the dialog switches to the
                    // airplaying message. It stays up until a CommandEvent of type 14 hides it.
                    ConnectionManager.getInstance().requestAppDataInfo();
                    if (progressDialog == null){
                        progressDialog = new ProgressDialog(RemoteControlActivity.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setIndeterminate(true);
                    }
                    progressDialog.setMessage(getString(R.string.airplaying));
                    progressDialog.show();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_control);
        ButterKnife.bind(this);
        // The caller must supply data_bundle with an ipAddr entry, since the bundle is used
        // without a null check.
        Bundle bundle = getIntent().getBundleExtra("data_bundle");
        final String ip = bundle.getString("ipAddr");
        // The adapter reads fragments and tabTitles on each call, so both are filled below before
        // it is attached; page i gets title i.
        FragmentPagerAdapter FragPageAd = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        };

        // Content to play directly, if any
        playUri = getIntent().getStringExtra("playURI");
        getIntent().getStringExtra("name");
        mimeType = getIntent().getStringExtra("currentContentFormatMimeType");
        metaData = getIntent().getStringExtra("metaData");

        // Only when all three extras are present is the playback path taken; if any one is
        // missing, the two-page remote is built.
        if (playUri != null && mimeType != null && metaData != null) {
            dmpDevice = DisplayApplication.selectedDevice;
            upnpService = DisplayApplication.upnpService;
            playerController = new DlnaPlayController(this, 3, dmpDevice, upnpService, playUri, metaData);
            playerController.start(mimeType);

            tabTitles = new String[1];
            tabTitles[0] = getString(R.string.playerback);

            PlaybackFragment playbackFragment = new PlaybackFragment();
            fragments.add(playbackFragment);
            // On this path success and start only log, so no dialog is ever shown; only a failure
            // reaches the handler and closes the screen.
            ConnectionManager.getInstance().connect(ip, 11022, new IConnectListener() {
                @Override
                public void onConnectSuccess() {
                    Debug.v("onConnectSuccess");
                }

                @Override
                public void onConnectStarted() {
                    Debug.v("onConnectStarted");
                }

                @Override
                public void onConnectFailed(int i) {
                    Message message = handler.obtainMessage(2);
                    message.what = 2;
                    message.arg1 = i;
                    handler.sendMessage(message);
                }
            });
        } else {
            tabTitles = new String[2];
            tabTitles[0] = getString(R.string.main);
            tabTitles[1] = getString(R.string.playerback);

            controlFragment = new AppListFragment();
            fragments.add(controlFragment);

            PlaybackFragment playbackFragment = new PlaybackFragment();
            fragments.add(playbackFragment);

            // Here the listener drives the dialog: start shows Connecting, success swaps to the
            // airplaying message, and failure closes the screen.
            ConnectionManager.getInstance().connect(ip, 11022, new IConnectListener() {
                @Override
                public void onConnectSuccess() {
                    Debug.v("onConnectSuccess");
                    handler.sendEmptyMessage(3);
                }

                @Override
                public void onConnectStarted() {
                    Debug.v("onConnectStarted");
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onConnectFailed(int i) {
                    Message message = handler.obtainMessage(2);
                    message.what = 2;
                    message.arg1 = i;
                    handler.sendMessage(message);
                }
            });
        }

        // Set after fragments is filled, so the adapter's first getCount sees one or two pages.
        viewPager.setAdapter(FragPageAd);
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is the app list only on the two-page path; on the playback path
                // controlFragment stays null, so selecting its single page does nothing.
                if (position == 0 && controlFragment != null) {
                    controlFragment.refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Registration lasts until onDestroy, so commands are handled only while the activity
        // exists.
        EventBus.getDefault().register(this);
        keepScreenOn(this, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Dismissing here keeps a showing dialog from staying attached to the destroyed activity's
        // window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        keepScreenOn(this, false);
    }

    /**
     * Delivered on the main thread, so the dialog can be touched directly; type 14 ends the
     * airplaying dialog shown after connecting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommandEvent event) {
        switch (event.type) {
            case 3:
                finish();
                break;
            case 13:
                finish();
                break;
            case 14:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetched here so onStop has an instance to stop; the lifecycle always runs onStart before
        // onStop.
        connectionManager = ConnectionManager.getInstance();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground drops the box connection, and onStart does not reconnect; it only
        // fetches the manager again.
        connectionManager.stopConnection();
    }

    /**
     * With on set to true, this acquires a bright-screen lock that, through ON_AFTER_RELEASE,
     * keeps the screen lit briefly after release. With on set to false, it releases and clears the
     * lock, and does nothing if none is held.
     */
    public static void keepScreenOn(Context context,
                                    boolean on) {
        if (on) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "==KeepScreenOn==");
            wakeLock.acquire();
        } else {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }
}
