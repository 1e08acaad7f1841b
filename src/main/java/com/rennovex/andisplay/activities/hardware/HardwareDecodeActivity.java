/*
 * Shows one remote device's screen in a ScreenVideoView. onCreate builds a DeviceInfo from the
 * "data_bundle" intent extra and starts sending it. While the activity is started,
 * DeviceStateChangeEvent posts from the EventBus switch or end what is shown. Type 1 shows the
 * event's device and type 2 hides it. Because onStop unregisters, stops sending and finishes, the
 * activity never outlives being backgrounded.
 */
package com.rennovex.andisplay.activities.hardware;

import android.os.Bundle;

import com.rennovex.andisplay.android.BaseActivity;
import com.rennovex.andisplay.activities.four.ScreenVideoView;
import com.rennovex.andisplay.android.R;
import com.rennovex.andisplay.events.DeviceStateChangeEvent;
import com.rennovex.andisplay.model.DeviceInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.noties.debug.Debug;

public class HardwareDecodeActivity extends BaseActivity {

    private String ipAddress;
    private ScreenVideoView videoView;

    /**
     * When the requested device differs from the one the view reports as sending, the current
     * stream is stopped first; for the same device, startSending is called again without a stop.
     */
    private void showDevice(DeviceInfo device) {
        if (!device.equals(videoView.getSendingDevice())) {
            Debug.v("stop another showing device.");
            videoView.stopSending();
        }
        videoView.startSending(device);
    }

    /**
     * Events for any device other than the one being sent are ignored; only a match clears the
     * view and closes the screen.
     */
    private void hideDevice(DeviceInfo device) {
        if (device.equals(videoView.getSendingDevice())) {
            videoView.clearSending();
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware_decode);
        videoView = (ScreenVideoView) findViewById(R.id.screenVideoView);

        // getBundleExtra returns null when the extra is absent, so launching without "data_bundle"
        // makes the next line throw; missing size keys fall back to 0.
        Bundle cb = getIntent().getBundleExtra("data_bundle");
        ipAddress = cb.getString("ipAddr");
        int width = cb.getInt("Width", 0);
        int height = cb.getInt("Height", 0);
        int phywidth = cb.getInt("PhyWidth", 0);
        int phyheight = cb.getInt("PhyHeight", 0);

        DeviceInfo device = new DeviceInfo();
        device.ip = ipAddress;
        device.width = width;
        device.height = height;
        device.phyWidth = phywidth;
        device.phyHeight = phyheight;
        showDevice(device);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceStateChangeEvent event) {
        Debug.v("DeviceStateChangeEvent: " + event.mDevice.ip);
        // Event types other than 1 and 2 are dropped without effect.
        switch (event.mType) {
            case 1:
                showDevice(event.mDevice);
                break;

            case 2:
                hideDevice(event.mDevice);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Stopping and finishing here means returning to this screen needs a fresh launch with a
        // new bundle.
        videoView.stopSending();
        this.finish();
    }
}
