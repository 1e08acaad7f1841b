package com.rennovex.andisplay.dlna.dmp;

import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennovex.andisplay.dlna.activities.BaseActivity;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import unnamed.DlnaPlayController;

/**
 * Shows a photo of the phone (extras "name", "playURI": its URL on the local media server,
 * "currentContentFormatMimeType", "metaData") and shows it on the box's renderer too, until the
 * screen closes.
 */
public class LocalImageDisplay extends BaseActivity {
    private DlnaPlayController player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        setContentView(image);
        setTitle(getIntent().getStringExtra("name"));
        String uri = getIntent().getStringExtra("playURI");
        ImageLoader.getInstance().displayImage(uri, image);
        player = new DlnaPlayController(this, 1, DisplayApplication.selectedDevice, DisplayApplication.upnpService, uri, getIntent().getStringExtra("metaData"));
        player.start(getIntent().getStringExtra("currentContentFormatMimeType"));
    }

    @Override
    protected void onDestroy() {
        player.stop(true);
        super.onDestroy();
    }
}
