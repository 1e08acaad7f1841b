/*
 * Shows a draggable floating button over other apps while the service runs; tapping it sends a
 * play-list status request over the shared network client as a length-prefixed FlatBuffers frame.
 * The service also listens on EventBus. Code 328 delivers a PlaybackStatus, which the main-thread
 * handler forwards to the open dialog. Code 340 builds and shows a system-overlay CastDialog that
 * offers to open the current play list. The dialog field is shared by the event handler and the
 * dialog's own buttons, which set it to null so the next 340 builds a fresh dialog.
 */
package com.rennovex.quickshare.phone.controller.service;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import androidx.annotation.Nullable;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.flatbuffers.FlatBufferBuilder;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.activity.FunctionActivity;
import com.rennovex.quickshare.phone.view.activity.PlayListActivity;

import java.nio.ByteBuffer;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.BusEvent;
import unnamed.CustomPlayListInfo;
import unnamed.FrameCodec;
import unnamed.FlatBufferTable;
import unnamed.PlaybackStatus;
import unnamed.CastDialog;

public class PlayControlCurrentBoxPlayListStatusService extends Service {
    public static final String TAG = "PlayControlCurrentBoxPlayListStatusService";

    /**
     * Set true in initLayoutParams and back to false in onDestroy.
     */
    public static boolean isRunning = false;

    /**
     * TAG_STATUS_TYPE is the handler message `what` for a PlaybackStatus; DIALOG_TYPE is passed
     * unchanged to the CastDialog constructor.
     */
    public static final int TAG_STATUS_TYPE = 0;
    public static final int DIALOG_TYPE = 11;

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View floatView;
    public CastDialog dialog = null;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TAG_STATUS_TYPE) {
                if (dialog != null) {
                    PlaybackStatus playbackStatus = (PlaybackStatus) msg.obj;
                    dialog.updateStatus(playbackStatus.getStatus());
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        initLayoutParams();
        EventBus.getDefault().register(this);
    }

    /**
     * Only configures the window parameters; nothing appears until showFloatButton adds the view.
     * The button is 300 by 300 pixels, anchored bottom-left, 22 px from the left edge and 80 px up
     * from the bottom.
     */
    public final void initLayoutParams() {
        isRunning = true;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // From API 26, windows drawn over other apps must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE
        // serves that role on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        // Not focusable and not touch-modal, so touches outside the square and all key input still
        // reach the app underneath.
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = 300;
        layoutParams.height = 300;
        layoutParams.x = 22;
        layoutParams.y = 80;
    }

    /**
     * The touch listener moves the window by editing the shared layoutParams, and the click
     * listener sends the status request.
     */
    public final void showFloatButton(){
        //加载自定义视图资源
        floatView = LayoutInflater.from(this).inflate(R.layout.custom_view_play_control_current_box_play_list_status_btn, null);
        ImageView status = floatView.findViewById(R.id.iv_play_control_current_box_play_list_status_btn);

        //设置触摸和点击事件监听
        floatView.setOnTouchListener(new FloatTouchListener());
        floatView.setOnClickListener(new FloatClickListener());
        windowManager.addView(floatView, layoutParams);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showFloatButton();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Looks only at the top activity of the most recent task. The test is a substring match on the
     * short class name, so PlayControlPlayListActivity and CreatePlayListActivity would also match
     * "PlayListActivity"; they are skipped explicitly. Returns false for a null context, an empty
     * name or no match.
     */
    public static boolean isTopActivity(Context context, String activityName) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(activityName)) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo info : runningTaskInfo) {
            if (info.topActivity.getClassName().equals("com.rennovex.quickshare.phone.view.activity.PlayControlPlayListActivity")
                    || info.topActivity.getClassName().equals("com.rennovex.quickshare.phone.view.activity.CreatePlayListActivity")) {
                continue;
            } else if (info.topActivity.getShortClassName().contains(activityName)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        windowManager.removeViewImmediate(floatView);
        EventBus.getDefault().unregister(this);
        isRunning = false;
    }

    public class FloatTouchListener implements View.OnTouchListener {
        public int downX;
        public int downY;
        public long downTime = 0;
        public long upTime = 0;
        public boolean isDrag = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveX = (int) event.getRawX();
                    int moveY = (int) event.getRawY();
                    int changeX = moveX - downX;
                    int changeY = moveY - downY;
                    downX = moveX;
                    downY = moveY;
                    // y counts upward from the bottom because of Gravity.BOTTOM, so a downward
                    // finger move lowers it. Example: the finger goes from (100, 500) to (130,
                    // 520), so x grows by 30 and y shrinks by 20.
                    layoutParams.x += changeX;
                    layoutParams.y -= changeY;
                    windowManager.updateViewLayout(v, layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                    upTime = System.currentTimeMillis();
                    break;
            }
            // A touch lifted 60 ms after it went down gives 60 < 100 and returns false, so the
            // click fires. A press held 250 ms returns true, which consumes the up event, so
            // onClick is not called.
            if ((upTime - downTime) < 100.0D) {
                isDrag = false;
            } else {
                isDrag = true;
            }
            return isDrag;
        }
    }

    public class FloatClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            requestStatus();
        }
    }

    /**
     * Builds an empty request table as the body, then a frame carrying this device's UUID, flag 0
     * and message type 0x3E. FunctionActivity.nettyClient must already exist when the button is
     * tapped.
     */
    public final void requestStatus() {
        FlatBufferBuilder writer = new FlatBufferBuilder(1024);

        FlatBufferTable.startTable(writer);
        // The body is written first because FlatBuffers needs a child table's offset before the
        // parent that references it can be started.
        int PlayControlPlayListRequest = FlatBufferTable.endTable(writer);
        writer.finish(PlayControlPlayListRequest);

        int ApplicationId = writer.createString(DisplayApplication.deviceUuid);
        FrameCodec.startFrame(writer);
        FrameCodec.addApplicationId(writer, ApplicationId);

        FrameCodec.addFlag(writer, (byte) 0x00);
        FrameCodec.addMessageType(writer, (byte) 0x3E);
        FrameCodec.addBody(writer, PlayControlPlayListRequest);
        writer.finish(FrameCodec.endFrame(writer));

        // 帧格式：4 字节长度头 + 数据
        byte[] data = writer.sizedByteArray();
        // Example: a 52-byte payload gives the header 00 00 00 34, so the receiver reads 4 bytes
        // and then exactly 52.
        byte[] headerBytes = intToBytes(4, data.length);
        byte[] frameData = concatBytes(headerBytes, data);

        FunctionActivity.nettyClient.send(frameData);
    }

    /**
     * ByteBuffer is big-endian by default. byteSize must be at least 4, or putInt throws
     * BufferOverflowException; a larger size leaves zero bytes after the int.
     */
    public static byte[] intToBytes(int byteSize, int v) {
        ByteBuffer buffer = ByteBuffer.allocate(byteSize);
        // 写入int到 buffer，相当于写入四个字节
        buffer.putInt(v);
        return buffer.array();
    }

    public static byte[] concatBytes(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * Runs on the main thread, so dialog calls here are safe for the UI. Codes other than 328 and
     * 340 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getCode()) {
            case 328:
                PlaybackStatus playbackStatus = (PlaybackStatus) event.getData();
                Message message = new Message();
                message.obj = playbackStatus;
                message.what = TAG_STATUS_TYPE;
                handler.sendMessage(message);
                break;
            case 340:
                // A new dialog is built only when none exists and the play list screen is not on
                // top. An existing dialog is reused and shown again below if it is hidden.
                if (!isTopActivity(PlayControlCurrentBoxPlayListStatusService.this, "PlayListActivity") && dialog == null) {
                    // The dialog is built on the application context because a service has no
                    // activity window; that is why its window type is set to an overlay type
                    // below.
                    dialog = new CastDialog(DisplayApplication.appContext,
                            DisplayApplication.sessionHolder.getPlayListName(),
                            DIALOG_TYPE,
                            "",
                            getString(R.string.go_to_current_play_list_label_text),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // If the play list screen has come to the front in the
                                    // meantime, the dialog is only dismissed and the field is
                                    // kept, so a later 340 shows this same instance again.
                                    if (isTopActivity(PlayControlCurrentBoxPlayListStatusService.this, "PlayListActivity")) {
                                        dialog.dismiss();
                                    } else {
                                        CustomPlayListInfo entity = new CustomPlayListInfo();

                                        entity.setPlayListId(DisplayApplication.sessionHolder.getPlayListId());
                                        entity.setPlayListName(DisplayApplication.sessionHolder.getPlayListName());
                                        entity.setCreateTime(DisplayApplication.sessionHolder.getCreateTime());
                                        entity.setUpdateTime(DisplayApplication.sessionHolder.getUpdateTime());
                                        entity.setItemCount(DisplayApplication.sessionHolder.getItemCount());
                                        entity.setCoverPath(DisplayApplication.sessionHolder.getCoverPath());
                                        entity.setItemList(DisplayApplication.sessionHolder.getItemList());
                                        entity.setDescription(DisplayApplication.sessionHolder.getDescription());
                                        entity.setPlayMode(DisplayApplication.sessionHolder.getPlayMode());
                                        entity.setPlayOrder(DisplayApplication.sessionHolder.getPlayOrder());
                                        entity.setTotalDuration(DisplayApplication.sessionHolder.getTotalDuration());
                                        entity.setLoopCount(DisplayApplication.sessionHolder.getLoopCount());

                                        Intent intent = new Intent(DisplayApplication.appContext, PlayListActivity.class);
                                        intent.putExtra("customPlayListInfoEntity", entity);
                                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity
                                        // from a non-activity context.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);

                                        dialog.dismiss();
                                        dialog.cancel();
                                        dialog = null;
                                    }
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clearing the field lets the next 340 build a new dialog with
                                    // the play list name current at that time.
                                    dialog.dismiss();
                                    dialog.cancel();
                                    dialog = null;
                                }
                            }, false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    } else {
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    }
                    // The back key and outside touches do not close the dialog, so only its two
                    // buttons end it.
                    dialog.consumeBackKey();
                    dialog.setCanceledOnTouchOutside(false);
                }
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }
}
