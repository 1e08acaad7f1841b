package com.rennovex.quickshare.phone.view.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.controller.service.PlayControlUploadFileService;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.BusEvent;
import unnamed.PhotoUploadFragment;
import unnamed.UploadAudioFragment;
import unnamed.UploadVideoFragment;

/**
 * Uploads the phone's videos, audio files and photos to the box, one tab each
 * (UploadVideoFragment, UploadAudioFragment, PhotoUploadFragment; DisplayApplication.lastError
 * tells which kind the running upload is: 0 video, 1 audio, 2 photo). A long press in a tab opens
 * the selection bar (events 510 / 511): select all (503 / 506 / 509) or none (502 / 505 / 508),
 * and upload the chosen (512 / 513 / 514), which the tab asks the box for; the box's answer (316)
 * is handed to the tab as 317 (go) or 318 (refused). The progress panel shows the running file
 * (303), its progress (302) and its pause (305), with pause (515-517), continue (518-520) and
 * cancel (521-523). The tab queues its chosen files and sends the first; as each ends (304) this
 * screen sends the next, until the queue is done or the upload is cancelled.
 */
public class UploadFileActivity extends BaseActivity implements View.OnClickListener {
    public static final int TAB_VIDEO = 0;
    public static final int TAB_AUDIO = 1;
    public static final int TAB_PHOTO = 2;

    /** The progress panel; the photo tab calls it the overlay. Back hides it. */
    public static View overlayLayout;
    public static View uploadProgressLayout;

    public int tab = TAB_VIDEO;
    public RadioButton[] tabs;
    public View selectBar;
    public CheckBox selectAllBox;
    public Button selectCancelButton, selectUploadButton, pauseButton, cancelButton;
    public ProgressBar progressBar;
    public TextView progressText, fileNameText;
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_file);
        setTitle(R.string.actionbar_title_upload_file_label_text);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tabs = new RadioButton[]{findViewById(R.id.actionbar_tab_video), findViewById(R.id.actionbar_tab_audio), findViewById(R.id.actionbar_tab_photo)};
        selectBar = findViewById(R.id.ll_select);
        selectAllBox = findViewById(R.id.checkbox_select_all);
        selectCancelButton = findViewById(R.id.btn_select_cancel);
        selectUploadButton = findViewById(R.id.btn_select_upload);
        overlayLayout = uploadProgressLayout = findViewById(R.id.upload_file_progressbar_relative_layout);
        fileNameText = findViewById(R.id.upload_file_progressbar_content);
        progressBar = findViewById(R.id.upload_file_progressbar);
        progressText = findViewById(R.id.upload_file_progressbar_textview);
        pauseButton = findViewById(R.id.btn_upload_file_progressbar_control_pause_or_continue);
        cancelButton = findViewById(R.id.btn_upload_file_progressbar_control_cancel);
        for (View view : new View[]{tabs[0], tabs[1], tabs[2], selectAllBox, selectCancelButton, selectUploadButton, pauseButton, cancelButton}) {
            view.setOnClickListener(this);
        }
        EventBus.getDefault().register(this);
        showTab(tab);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (uploadProgressLayout == findViewById(R.id.upload_file_progressbar_relative_layout)) {
            overlayLayout = uploadProgressLayout = null;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                showTab(i);
                return;
            }
        }
        if (v == selectAllBox) {
            EventBus.getDefault().post(new BusEvent((selectAllBox.isChecked() ? 503 : 502) + 3 * tab));
        } else if (v == selectCancelButton) {
            selectAllBox.setChecked(false);
            EventBus.getDefault().post(new BusEvent(502 + 3 * tab));
        } else if (v == selectUploadButton) {
            DisplayApplication.lastError = tab;
            EventBus.getDefault().post(new BusEvent(512 + tab));
        } else if (v == pauseButton) {
            boolean paused = status(DisplayApplication.lastError) == 6;
            EventBus.getDefault().post(new BusEvent((paused ? 518 : 515) + DisplayApplication.lastError));
            showPauseState();
        } else if (v == cancelButton) {
            EventBus.getDefault().post(new BusEvent(521 + DisplayApplication.lastError));
        }
    }

    private void showTab(int type) {
        tab = type;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setChecked(i == type);
        }
        selectBar.setVisibility(View.GONE);
        Fragment fragment = type == TAB_VIDEO ? UploadVideoFragment.getInstance()
                : type == TAB_AUDIO ? UploadAudioFragment.getInstance() : PhotoUploadFragment.getInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_upload_file_fragment, fragment).commit();
    }

    /** The upload status of a kind of file: 8 going, 6 paused, 4 cancelled. */
    private static byte status(int type) {
        return type == TAB_VIDEO ? DisplayApplication.bitDepth : type == TAB_AUDIO ? DisplayApplication.channelBits : DisplayApplication.sampleBits;
    }

    /** The files of a kind chosen for upload that are not done yet, the running one first. */
    private static List<?> queue(int type) {
        return type == TAB_VIDEO ? DisplayApplication.pendingChannels : type == TAB_AUDIO ? DisplayApplication.sourceHistory : DisplayApplication.transferHistory;
    }

    private void showPauseState() {
        pauseButton.setText(status(DisplayApplication.lastError) == 6 ? R.string.upload_file_continue_button_label_text : R.string.upload_file_pause_button_label_text);
    }

    /** Starts the notification again (it ends with each file) and sends the queue's next file. */
    private void sendNext(int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, PlayControlUploadFileService.class));
        }
        try {
            if (type == TAB_VIDEO) {
                FunctionActivity.nettyClient.sendVideo(new File(DisplayApplication.pendingChannels.get(0).getPath()));
            } else if (type == TAB_AUDIO) {
                FunctionActivity.nettyClient.sendAudio(new File(DisplayApplication.sourceHistory.get(0).getPath()));
            } else {
                FunctionActivity.nettyClient.sendPhoto(new File(DisplayApplication.transferHistory.get(0).getPath()));
            }
        } catch (IOException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new BusEvent(304));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getCode()) {
            case 200:
            case 206:
                finish();
                break;
            case 316:
                EventBus.getDefault().post(new BusEvent((Byte) event.getData() == 0 ? 317 : 318));
                break;
            case 510:
                selectAllBox.setChecked(false);
                selectBar.setVisibility(View.VISIBLE);
                break;
            case 511:
                selectBar.setVisibility(View.GONE);
                break;
            case 303:
                uploadProgressLayout.setVisibility(View.VISIBLE);
                fileNameText.setText((String) event.getData());
                progressBar.setProgress(0);
                progressText.setText("0%");
                showPauseState();
                break;
            case 302: {
                int progress = Math.min(100, (Integer) event.getData());
                uploadProgressLayout.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                progressText.setText(progress + "%");
                break;
            }
            case 305:
                showPauseState();
                break;
            case 304: {
                // The file ended (sent, already on the box, failed or cancelled); a cancel drops
                // the rest of the queue.
                int type = DisplayApplication.lastError;
                List<?> queue = queue(type);
                if (!queue.isEmpty()) {
                    queue.remove(0);
                }
                if (status(type) == 4) {
                    queue.clear();
                }
                if (queue.isEmpty()) {
                    uploadProgressLayout.setVisibility(View.GONE);
                } else {
                    // After the notification has handled this event and stopped.
                    handler.post(() -> sendNext(type));
                }
                break;
            }
        }
    }
}
