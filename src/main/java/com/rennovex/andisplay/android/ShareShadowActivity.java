/*
 * Screen that shows the screen-sharing state of the shared ShareScreenService and lets the user
 * start or stop sharing. State callbacks from the service are turned into messages for
 * stateHandler, which updates the button, image and status text and stores the state in shareState
 * and DisplayApplication.shareCallback. startShare, called from the button, from auto_share on
 * resume, or from an EventBus command, posts CommandEvents and, when no capture permission is
 * cached, asks MediaProjectionManager for one. The granted result is cached in static fields and
 * in DisplayApplication so later shares skip the prompt. The listener and the EventBus
 * subscription are registered in onCreate and removed in onDestroy.
 */
package com.rennovex.andisplay.android;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.andisplay.R;
import com.rennovex.andisplay.android.events.CommandEvent;
import com.rennovex.andisplay.android.service.ShareScreenService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.noties.debug.Debug;

public class ShareShadowActivity extends BaseActivity {

    /**
     * Static, so a granted capture result outlives this activity instance and startShare can reuse
     * it.
     */
    public static Intent resultIntent;
    public static int resultCode;

    @BindView(R.id.button_share)
    Button mShareScreenButton;
    @BindView(R.id.imageview_share_state)
    ImageView mShareStateImageView;
    @BindView(R.id.text_status)
    TextView mStatusTextView;

    /**
     * Last known state; startShare chooses its action from it.
     */
    private ShareScreenService.ShareState shareState;
    private ShareScreenService shareService;
    /**
     * Read from the "auto_share" extra in onCreate and consumed once in onResume.
     */
    private boolean autoShare = false;

    /**
     * State changes reach the views only through messages to this handler, so the views are
     * updated on the looper of the thread that created the activity.
     */
    private Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 2: share state changed
            if (msg.what == 2) {
                ShareScreenService.ShareState state = (ShareScreenService.ShareState) msg.obj;
                // Offline image and share label are set as defaults first; only SHARING replaces
                // them, so each other state shows them.
                mShareStateImageView.setBackgroundResource(R.drawable.share_offline_big);
                mShareScreenButton.setText(R.string.action_share);
                switch (state) {
                    case NONE:
                        mStatusTextView.setText(R.string.description_share_offline);
                        mShareScreenButton.setEnabled(false);
                        break;
                    case CONNECTING:
                        mStatusTextView.setText(R.string.description_share_connecting);
                        mShareScreenButton.setEnabled(false);
                        break;
                    case CONNECTED:
                        mStatusTextView.setText(R.string.description_share_ready);
                        mShareScreenButton.setEnabled(true);
                        break;
                    case SHARING:
                        mStatusTextView.setText(R.string.description_share_online);
                        mShareStateImageView.setBackgroundResource(R.drawable.share_online_big);
                        mShareScreenButton.setText(R.string.action_share_stop);
                        mShareScreenButton.setEnabled(true);
                        break;
                    case TIME_OUT:
                        mStatusTextView.setText(R.string.description_share_timeout);
                        mShareScreenButton.setEnabled(false);
                        break;
                }
                // Saving the state in DisplayApplication lets a later instance start from it in
                // onCreate.
                shareState = state;
                DisplayApplication.shareCallback = shareState;
            }
            super.handleMessage(msg);
        }
    };

    private ShareScreenService.ShareScreenListener stateListener =
            new ShareScreenService.ShareScreenListener() {
                @Override
                public void onStateChanged(ShareScreenService.ShareState state) {
                    Debug.v("onShareScreenStateChanged:" + state);
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = state;
                    stateHandler.sendMessage(msg);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_shadow_activity);
        // Views must be bound before the initial state message below is handled.
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        if (intent != null) {
            autoShare = intent.getBooleanExtra("auto_share", false);
        }
        mShareScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startShare();
            }
        });
        // Both values come from DisplayApplication, so this screen reflects a service that already
        // runs before it opens.
        shareState = DisplayApplication.shareCallback;
        shareService = DisplayApplication.shareService;

        shareService.setShareScreenListener(stateListener);

        // The current state is pushed through the same handler so the views match it before any
        // callback arrives; the message is handled after onCreate returns.
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = shareState;
        stateHandler.sendMessage(msg);

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shareService.removeShareScreenListener(stateListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; type 3 closes the screen, type 27 calls startShare, other
     * types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommandEvent event) {
        switch (event.type) {
            case 3:
                finish();
                break;
            case 27:
                startShare();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code used for the capture prompt in startShare.
        if (requestCode == 1002) {
            // A refused or cancelled prompt leaves the cached result unchanged and posts nothing.
            if (resultCode != RESULT_OK) {
                return;
            }
            Debug.d("get capture permission success!");
            // The parameter resultCode hides the static field, hence the class-qualified name.
            ShareShadowActivity.resultCode = resultCode;
            resultIntent = data;
            DisplayApplication.shareIntent = resultIntent;
            DisplayApplication.resultCode = ShareShadowActivity.resultCode;

            Debug.d("mResultCode:" + ShareShadowActivity.resultCode + ",mResultIntent:" + resultIntent);
            // Posts type 24, the same event startShare posts when a result is already cached, so
            // both paths end alike.
            CommandEvent event = new CommandEvent();
            event.type = 24;
            EventBus.getDefault().post(event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before sharing so a later resume does not start again.
        if (autoShare) {
            autoShare = false;
            startShare();
        }
    }

    /**
     * Only CONNECTED and SHARING act: CONNECTED posts type 6, then type 24 if a RESULT_OK capture
     * result is cached, else opens the capture prompt; SHARING posts type 25; any other state does
     * nothing.
     */
    public void startShare() {
        Debug.v("clickShare:" + shareState);
        if (shareState == ShareScreenService.ShareState.CONNECTED) {
            CommandEvent event1 = new CommandEvent();
            event1.type = 6;
            EventBus.getDefault().post(event1);
            if (resultIntent != null && resultCode == RESULT_OK) {
                CommandEvent event = new CommandEvent();
                event.type = 24;
                EventBus.getDefault().post(event);
            } else {
                Debug.d("mResultCode:" + resultCode + ",mResultIntent:" + resultIntent);
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getApplicationContext().getSystemService
                        (Context.MEDIA_PROJECTION_SERVICE);
                // The answer comes back in onActivityResult with request code 1002.
                startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 1002);
            }
        } else if (shareState == ShareScreenService.ShareState.SHARING) {
            CommandEvent event = new CommandEvent();
            event.type = 25;
            EventBus.getDefault().post(event);
        }
    }
}
