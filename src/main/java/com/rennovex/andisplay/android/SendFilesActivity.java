/*
 * Sends the file paths passed in the launching intent to the first address in its "ips" list on
 * its "port", one FileSender per file, and shows each file's progress in a list. onCreate records
 * each path as a DeviceSession and registers available ones in the application-wide device store.
 * A background SendAllTask then starts a sender for each stored entry on the task executor. Sender
 * callbacks report through handler messages, which refresh rows and finish the activity when a
 * 100-percent update arrives while no sender is still active. The senders list and sendCancelled
 * flag are both guarded by locking senders, so cancelling and starting senders never interleave.
 */
package com.rennovex.andisplay.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.andisplay.android.comparator.EntryComparators;
import com.rennovex.andisplay.android.model.DeviceSession;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.noties.debug.Debug;
import unnamed.FileUtils;

public class SendFilesActivity extends BaseActivity2 {
    @BindView(R.id.tv_status)
    TextView tvStatus;

    @BindView(R.id.send_file_list_view)
    RecyclerView mSendFileRecyclerView;

    /**
     * Receiver addresses from the intent; SendAllTask uses only the first entry.
     */
    private ArrayList<String> ipList;
    /**
     * Defaults to 0 when the intent carries no "port" extra.
     */
    private int port;
    /**
     * Read from the "photo_list" extra; onCreate calls size() on it, so the extra must be present.
     */
    private ArrayList<String> photoPaths;
    /**
     * Holds a session for every path, available or not; only available ones get a row index and
     * are registered.
     */
    private List<DeviceSession> fileItems = new ArrayList<>();

    /**
     * Every FileSender started so far; the list is also the lock for itself and for sendCancelled.
     */
    private List<FileSender> senders = new ArrayList<>();

    /**
     * Set under the senders lock; SendAllTask checks it under the same lock before starting each
     * sender, so no sender starts after cancellation.
     */
    private boolean sendCancelled;

    /**
     * Replaced on each initFileList call and null until the first one.
     */
    private CommonAdapter<Map.Entry<String, DeviceSession>> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        port = intent.getIntExtra("port", 0);
        intent.getIntExtra("type", 0);
        ipList = intent.getStringArrayListExtra("ips");
        photoPaths = intent.getStringArrayListExtra("photo_list");
        // With an empty list nothing is queued and no send task starts.
        if (photoPaths.size() > 0) {
            queueFiles(photoPaths);
        }
    }

    /**
     * Reached from ioExecutor, so SendAllTask runs on its own thread, apart from both the UI
     * thread and that executor.
     */
    private void startSendTask() {
        sendTask = new SendAllTask();
        new Thread(sendTask).start();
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
    protected int getLayoutId() {
        return R.layout.activity_files_send;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_send_files);
    }

    /**
     * Built with no Looper argument during activity construction, so it uses the main thread's
     * looper; sender callbacks therefore update views on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // progress update: arg1 = item index, arg2 = percent (-1 on error)
                case 1633: {
                    int index = msg.arg1;
                    int progress = msg.arg2;
                    // Drops indexes outside the current adapter, such as an update for a row not
                    // yet shown.
                    if (index >= 0 && index < adapter.getItemCount())
                        updateProgress(index, progress);
                    break;
                }
                // file list changed
                case 1634: {
                    initFileList();
                    break;
                }
                // status text
                case 1636: {
                    // msg.obj must be non-null; its toString becomes the status text.
                    showStatus(msg.obj.toString());
                    break;
                }
            }
        }
    };

    /**
     * Stores the percentage on the row's session and redraws that row. Any 100 update finishes the
     * activity if no sender reports isSending at that moment; for example, with three files the
     * last success closes the screen once the other two senders have stopped. The error value -1
     * only updates the row.
     */
    private void updateProgress(int index, int progress) {
        if (index >= 0 && index < adapter.getItemCount()) {
            DeviceSession deviceSession = adapter.getDatas().get(index).getValue();
            deviceSession.setProgress(progress);
            adapter.notifyItemChanged(index);
            if (progress == 100 && !hasActiveSenders()) {
                showMessage(getString(R.string.send_finish));
                Debug.e("All Send success!");
                cleanupAndFinish();
            }
        }
    }

    @Override
    protected void onStateChanged(int state) {
        super.onStateChanged(state);
    }

    @Override
    protected void onResultReceived(int result) {
        super.onResultReceived(result);
    }

    @Override
    public void onBackPressed() {
        // While any sender is active the user must confirm; the positive button cancels and
        // finishes, and the cancel button has no listener.
        if (hasActiveSenders()) {
            showConfirmDialog(getString(R.string.dialog_title), getString(R.string.msg_sending_cancel_conf), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cleanupAndFinish();
                }
            }, getString(R.string.cancel), null);
        } else {
            cleanupAndFinish();
        }
    }

    private void cleanupAndFinish() {
        // Setting the flag and stopping senders under one lock means SendAllTask either added its
        // sender earlier, so it is stopped here, or sees the flag and returns.
        synchronized (senders) {
            sendCancelled = true;
            stopSenders();
        }

        // Dropping the reference does not stop the task; the flag does that.
        if (sendTask != null) {
            sendTask = null;
        }

        // Empties the shared device store so a later send starts without these sessions.
        DisplayApplication.getInstance().clearDevices();
        finish();
    }

    /**
     * Takes the senders lock again when called from cleanupAndFinish; Java monitors are reentrant,
     * so this does not block.
     */
    private void stopSenders() {
        synchronized (senders) {
            for (FileSender sender : senders) {
                if (sender != null) {
                    sender.stop();
                }
            }
        }
    }

    /**
     * True as soon as one non-null sender reports isSending.
     */
    private boolean hasActiveSenders() {
        synchronized (senders) {
            for (FileSender sender : senders) {
                if (sender != null && sender.isSending()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the adapter from a freshly sorted snapshot of the stored entries on every 1634
     * message.
     */
    private void initFileList() {
        mSendFileRecyclerView.setVisibility(View.VISIBLE);
        List<Map.Entry<String, DeviceSession>> entries = DisplayApplication.getInstance().getDeviceEntries();
        Collections.sort(entries, EntryComparators.COMPARATOR);
        adapter = new CommonAdapter<Map.Entry<String, DeviceSession>>(getActivityContext(), R.layout.item_send_file, entries) {
            @Override
            protected void convert(final ViewHolder holder, Map.Entry<String, DeviceSession> objectEntry, int position) {
                DeviceSession deviceSession = objectEntry.getValue();
                holder.setText(R.id.send_file_name, deviceSession.getName());
                holder.setText(R.id.send_file_path, deviceSession.getPath());
                holder.setText(R.id.send_file_size, FileUtils.formatFileSize(deviceSession.getSize()));
                // Progress maps to text: 100 or more shows success, 0 shows waiting, 1 to 99 shows
                // the number (42 gives "42%"), and anything negative, such as -1 after an error,
                // shows the sending text.
                if (deviceSession.getProgress() >= 100) {
                    holder.setText(R.id.send_file_progress, getString(R.string.msg_send_success));
                } else if (deviceSession.getProgress() == 0)
                    holder.setText(R.id.send_file_progress, getString(R.string.msg_send_waiting));
                else if (deviceSession.getProgress() < 100 && deviceSession.getProgress() > 0)
                    holder.setText(R.id.send_file_progress, deviceSession.getProgress() + "%");
                else {
                    holder.setText(R.id.send_file_progress, getString(R.string.msg_sending));
                }

                ProgressBar progressBar = holder.getView(R.id.progress);
                progressBar.setProgress(deviceSession.getProgress());

            }
        };
        mSendFileRecyclerView.setAdapter(adapter);
        mSendFileRecyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        // initFileList runs once per list change, so without this check each call would stack
        // another divider.
        if (mSendFileRecyclerView.getItemDecorationCount() == 0)
            mSendFileRecyclerView.addItemDecoration(new DividerItemDecoration(getActivityContext(), DividerItemDecoration.VERTICAL));
    }

    private void showStatus(String message) {
        tvStatus.setText(message);
        Debug.e(message);
    }

    private SendAllTask sendTask;

    /**
     * Each session is first numbered from 1 and later renumbered by its 0-based position among
     * the available files. For example, the third path ends with index 2 when all are available.
     */
    private void queueFiles(final ArrayList<String> paths) {

        // A failure sizing one path skips the paths after it, but sessions already added are still
        // processed below.
        try {
            int index = 1;
            for (String path : paths) {
                DeviceSession fileItem = new DeviceSession(index, path, FileUtils.getFileSize(new File(path)));
                fileItems.add(fileItem);
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int availableIndex = 0;
        for (DeviceSession deviceSession : fileItems) {
            if (deviceSession != null) {
                // Unavailable files keep their 1-based number and are never registered or sent.
                if (isFileAvailable(deviceSession.getPath())) {
                    // Only available files are counted, so indexes match list rows.
                    deviceSession.setIndex(availableIndex++);
                    DisplayApplication.getInstance().addDeviceIfAbsent(deviceSession);
                    // One rebuild message per registered file, handled later on the main thread.
                    handler.sendEmptyMessage(1634);
                }
            }
        }

        // Starting from ioExecutor lets onCreate return without waiting for senders to be set up.
        Runnable runnable = createStartRunnable();
        DisplayApplication.ioExecutor.execute(runnable);
    }

    /**
     * Any exception while starting the task is printed and swallowed.
     */
    private Runnable createStartRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    startSendTask();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Reads the stored entries in comparator order and starts one FileSender per entry, all aimed
     * at ipList.get(0) and port.
     */
    private class SendAllTask implements Runnable {
        @Override
        public void run() {

            List<Map.Entry<String, DeviceSession>> entries = DisplayApplication.getInstance().getDeviceEntries();
            Collections.sort(entries, EntryComparators.COMPARATOR);
            for (final Map.Entry<String, DeviceSession> entry : entries) {
                final DeviceSession session = entry.getValue();
                FileSender fileSender = new FileSender(ipList.get(0), port, session);
                fileSender.setFileSendListener(new FileSender.FileSendListener() {
                    @Override
                    public void onProgress(long count, long max) {
                        // Multiplies in long before dividing, so large files keep precision; 512
                        // of 2048 bytes gives 25. A max of 0 throws ArithmeticException.
                        int progress = (int) ((count * 100) / max);
                        Debug.e("sending:" + session.getPath() + "\nProgress:" + progress);
                        android.os.Message msg = new android.os.Message();
                        msg.what = 1633;
                        msg.arg1 = session.getIndex();
                        msg.arg2 = progress;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(DeviceSession session) {
                        // The session is marked with state 1 and stored back before the 100 update
                        // is posted.
                        session.setState(1);
                        DisplayApplication.getInstance().putDevice(session);
                        android.os.Message msg = new android.os.Message();
                        msg.what = 1633;
                        msg.arg1 = session.getIndex();
                        msg.arg2 = 100;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(Throwable e, DeviceSession session) {
                        // Posts -1, which shows the sending text and never triggers the finish
                        // check.
                        session.setState(-1);
                        DisplayApplication.getInstance().putDevice(session);
                        android.os.Message msg = new android.os.Message();
                        msg.what = 1633;
                        msg.arg1 = session.getIndex();
                        msg.arg2 = -1;
                        handler.sendMessage(msg);
                    }
                });
                // Checked per file, so cancelling stops the loop before the next sender; senders
                // started earlier were already stopped by cleanupAndFinish.
                synchronized (senders) {
                    if (sendCancelled) {
                        return;
                    }
                    senders.add(fileSender);
                    DisplayApplication.taskExecutor.execute(fileSender);
                }
            }
        }
    }
}
