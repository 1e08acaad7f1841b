/*
 * Keeps a foreground notification with a custom progress layout for an upload. It updates the
 * notification from EventBus events and turns taps on it into further EventBus events. Bus codes
 * 303, 302 and 304 become handler messages that set the content text, set the percentage, or reset
 * the views and stop the service. Each update calls startForeground again with the same id, which
 * replaces the shown notification. Taps on the notification body and on its pause and cancel
 * buttons send broadcasts to the receiver. It maps them, by DisplayApplication.lastError, to bus
 * codes 515 to 523, or opens UploadFileActivity. The RemoteViews, the notification and isUploading
 * are shared by the handler, the receiver and showNotification.
 */
package com.rennovex.quickshare.phone.controller.service;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import androidx.annotation.Nullable;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.activity.UploadFileActivity;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.BusEvent;
import unnamed.ClickGuard;
import androidx.core.app.NotificationCompat;

public class PlayControlUploadFileService extends Service {
    public static final String TAG = "PlayControlUploadFileService";

    /**
     * These actions are used both in the notification PendingIntents and in the receiver's
     * IntentFilter, so the two must match exactly.
     */
    public static final String ACTION_PAUSE_OR_CONTINUE = "notification_pause_or_continue_click_action";
    public static final String ACTION_CANCEL = "notification_cancel_click_action";
    public static final String ACTION_CLICK = "notification_click_action";

    /**
     * Every startForeground call uses this one id, so each repost replaces the same notification
     * instead of adding a new one.
     */
    public int notificationId = 110;
    public String channelId = "quick_share_play_control_upload_file_notification";
    public Notification notification;
    public RemoteViews remoteViews;
    public static RelativeLayout notificationLayout;
    public static ProgressBar progressBar;
    public static TextView progressTextView;
    public static TextView contentTextView;
    public static Button pauseButton;
    public static Button cancelButton;
    /**
     * Starts true, and each accepted pause/continue tap flips it. Its value picks the label and
     * the bus code for the next tap.
     */
    public boolean isUploading = true;
    public FunctionShareScreenService.NotificationSwitchListener callback;

    // 添加一个静态的 BroadcastReceiver 变量
    public static BroadcastReceiver uploadReceiver;

    public static final int MSG_CONTENT = 0;
    public static final int MSG_PROGRESS = 1;
    public static final int MSG_RESET = 2;
    public static final int STATE_IDLE = 0;
    public static final int STATE_UPLOADING = 1;
    public static final int STATE_DONE = 2;

    public int progress = 0;

    public interface UploadCallback {
        void onPause();
        void onCancel();
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONTENT:
                    String content = (String) msg.obj;
                    remoteViews.setTextViewText(R.id.upload_file_progressbar_content, content);
                    // Changing RemoteViews alone does not redraw anything; posting the
                    // notification again through startForeground pushes the new views.
                    startForegroundNotification(notification);
                    break;
                case MSG_PROGRESS:
                    int progress = (int) msg.obj;
                    remoteViews.setProgressBar(R.id.upload_file_progressbar, 100, progress, false);
                    remoteViews.setTextViewText(R.id.upload_file_progressbar_textview, msg.obj + "%" );
                    startForegroundNotification(notification);
                    break;
                case MSG_RESET:
                    remoteViews.setProgressBar(R.id.upload_file_progressbar, 100, 0, false);
                    remoteViews.setTextViewText(R.id.upload_file_progressbar_textview, "0%" );
                    remoteViews.setTextViewText(R.id.btn_upload_file_progressbar_control_pause_or_continue,
                        getString(R.string.upload_file_pause_button_label_text));
                    remoteViews.setImageViewResource(R.id.btn_upload_file_progressbar_control_pause_or_continue,
                        R.drawable.shape_upload_file_control_pause);
                    stopSelf();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The notification exists before the first bus event, which may come ahead of the start
        // command; its handler writes into the notification's views.
        showNotification();
        EventBus.getDefault().register(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerActionReceiver();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static field after unregistering lets a later instance create a receiver
        // bound to its own views and flag.
        if(uploadReceiver != null){
            unregisterReceiver(uploadReceiver);
        }
        uploadReceiver = null;
        EventBus.getDefault().unregister(this);
        // Passing true also removes the notification.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Rebuilds and posts the notification on each start. This resets the bar to 0 but keeps
        // the other texts already in the reused RemoteViews.
        showNotification();
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent event) {
        // Forwarding to the handler defers the view update to a later pass of the main message
        // loop. Any code other than 303, 302 or 304 is ignored.
        switch (event.getCode()) {
            case 303:
                Message tiMessage = new Message();
                tiMessage.obj = event.getData();
                tiMessage.what = MSG_CONTENT;
                handler.sendMessage(tiMessage);
                break;
            case 302:
                Message proMessage = new Message();
                proMessage.obj = event.getData();
                proMessage.what = MSG_PROGRESS;
                handler.sendMessage(proMessage);
                break;
            case 304:
                Message resetMessage = new Message();
                resetMessage.what = MSG_RESET;
                handler.sendMessage(resetMessage);
                break;
            default:
                break;
        }
    }

    /**
     * Creates the receiver only when the static field is null, but registers it on every call. The
     * anonymous receiver reads this instance's remoteViews, notification and isUploading, which is
     * why onDestroy clears the field.
     */
    public void registerActionReceiver() {
        if (uploadReceiver == null) {
            uploadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(ACTION_PAUSE_OR_CONTINUE)) {
                        // A tap rejected as a repeat leaves the label and the flag unchanged.
                        if (ClickGuard.isRepeatedClick()) {
                            return;
                        }
                        if (isUploading) {
                            remoteViews.setTextViewText(
                                    R.id.btn_upload_file_progressbar_control_pause_or_continue,
                                    getString(R.string.upload_file_continue_button_label_text));
                            startForegroundNotification(notification);
                            // For values 0, 1 and 2, lastError selects bus code 515, 516 or 517
                            // for a pause (518 to 520 for continue). Any other value posts
                            // nothing, but the label and flag still change.
                            switch (DisplayApplication.lastError) {
                                case 0:
                                    EventBus.getDefault().post(new BusEvent(515));
                                    break;
                                case 1:
                                    EventBus.getDefault().post(new BusEvent(516));
                                    break;
                                case 2:
                                    EventBus.getDefault().post(new BusEvent(517));
                                    break;
                            }
                        } else {
                            remoteViews.setTextViewText(
                                    R.id.btn_upload_file_progressbar_control_pause_or_continue,
                                    getString(R.string.upload_file_pause_button_label_text));
                            startForegroundNotification(notification);
                            switch (DisplayApplication.lastError) {
                                case 0:
                                    EventBus.getDefault().post(new BusEvent(518));
                                    break;
                                case 1:
                                    EventBus.getDefault().post(new BusEvent(519));
                                    break;
                                case 2:
                                    EventBus.getDefault().post(new BusEvent(520));
                                    break;
                            }
                        }
                        isUploading = !isUploading;
                    }
                    // Cancel changes nothing on the notification; it only posts 521, 522 or 523
                    // according to lastError.
                    if (intent.getAction().equals(ACTION_CANCEL)) {
                        switch (DisplayApplication.lastError) {
                            case 0:
                                EventBus.getDefault().post(new BusEvent(521));
                                break;
                            case 1:
                                EventBus.getDefault().post(new BusEvent(522));
                                break;
                            case 2:
                                EventBus.getDefault().post(new BusEvent(523));
                                break;
                        }
                    }
                    if (intent.getAction().equals(ACTION_CLICK)) {
                        // The shade is collapsed first so it does not cover the activity being
                        // opened. NEW_TASK is needed because the receiver's context is not an
                        // activity, and SINGLE_TOP reuses the screen if it is already on top.
                        collapseStatusBar();
                        Intent intentMyReceiver = new Intent(context, UploadFileActivity.class);
                        intentMyReceiver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(intentMyReceiver);
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PAUSE_OR_CONTINUE);
        filter.addAction(ACTION_CANCEL);
        filter.addAction(ACTION_CLICK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The permission argument limits delivery to senders that hold that permission. From
            // API 33 the overload that takes an explicit exported flag is used.
            registerReceiver(uploadReceiver, filter, "com.rennovex.andisplay.safeBroadcastReceiver", null, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(uploadReceiver, filter, "com.rennovex.andisplay.safeBroadcastReceiver", null);
        }
    }

    /**
     * StatusBarManager.collapsePanels is not public API, so it is reached by reflection on the
     * "statusbar" service. Any failure, such as a missing method or a denied permission, is
     * printed and ignored, so the activity launch that follows still happens.
     */
    public void collapseStatusBar() {
        Object statusBarManager = this.getSystemService("statusbar");
        if (statusBarManager == null)
            return;
        try {
            Class<?> clazz = Class.forName("android.app.StatusBarManager");
            Method method = clazz.getMethod("collapsePanels");
            method.setAccessible(true);
            method.invoke(statusBarManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNotification() {
        // The RemoteViews is created once and reused, so texts set by earlier updates carry over;
        // only the bar is reset here.
        if (remoteViews == null) {
            remoteViews = new RemoteViews(getPackageName(),
                    R.layout.custom_view_play_control_upload_file_notifition);
        }
        remoteViews.setProgressBar(R.id.upload_file_progressbar, 100, 0, false);

        PendingIntent dismissIntent;
        /**
         * 1.实现通知栏式的转发
         * **/
        Intent intentDismiss = new Intent(ACTION_CLICK);
        // All three PendingIntents use request code 0 but stay distinct because their actions
        // differ. From API 31 a mutability flag is mandatory, so FLAG_IMMUTABLE is used. Before
        // that, the click and cancel intents use FLAG_ONE_SHOT, which lets each be sent once,
        // while pause uses FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            dismissIntent = PendingIntent.getBroadcast(this, 0, intentDismiss, PendingIntent.FLAG_IMMUTABLE);
        } else {
            dismissIntent = PendingIntent.getBroadcast(this, 0, intentDismiss, PendingIntent.FLAG_ONE_SHOT);
        }
        remoteViews.setOnClickPendingIntent(R.id.rl_notification, dismissIntent);

        /**
         * 2-1.暂停或继续按钮控制触点
         * **/
        Intent pauseButton = new Intent(ACTION_PAUSE_OR_CONTINUE);
        PendingIntent pauseButtonIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pauseButtonIntent = PendingIntent.getBroadcast(this, 0, pauseButton, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pauseButtonIntent = PendingIntent.getBroadcast(this, 0, pauseButton, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        remoteViews.setOnClickPendingIntent(R.id.btn_upload_file_progressbar_control_pause_or_continue, pauseButtonIntent);

        /**
         * 2-2.取消按钮控制触点
         * **/
        Intent cancelIsAllowed = new Intent(ACTION_CANCEL);
        PendingIntent isAllowedButtonIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            isAllowedButtonIntent = PendingIntent.getBroadcast(this, 0, cancelIsAllowed, PendingIntent.FLAG_IMMUTABLE);
        } else {
            isAllowedButtonIntent = PendingIntent.getBroadcast(this, 0, cancelIsAllowed, PendingIntent.FLAG_ONE_SHOT);
        }
        remoteViews.setOnClickPendingIntent(R.id.btn_upload_file_progressbar_control_cancel, isAllowedButtonIntent);

        /**
         * 3.设置通知栏的属性
         * **/
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        // Ongoing stops the notification from being swiped away. setOnlyAlertOnce keeps the
        // repeated reposts from progress updates from sounding or vibrating again.
        builder.setContent(remoteViews)//通过自定义RemoteViews对象实现了自定义通知界面
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.quickshare_logo))
                .setContentTitle("播控上传文件标题")//设置通知标题——针对原生通知栏
                .setSmallIcon(R.drawable.quickshare_logo)//设置通知图标——针对原生通知栏
                .setContentText("播控上传文件内容")//设置通知内容——针对原生通知栏
                .setWhen(System.currentTimeMillis())//设置通知时间——针对原生通知栏
                .setAutoCancel(true)//设置通知已读后是否自动消失
                .setVibrate(new long[]{200})//设置震动间隔
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setLights(0xff00ff00,1000,2000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }

        // Creating a channel whose id already exists does not change its importance, so later
        // calls leave the first settings in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(channelId,//传入与我们自定义Builder中设置的渠道id相同
                    "quick_share_play_control_upload_file",//用户可以在通知栏中看到的渠道名字
                    //设置渠道的优先级别
                    //NotificationManager.IMPORTANCE_NONE 关闭通知
                    //NotificationManager.IMPORTANCE_MIN 开启通知，不会弹出，但没有提示音，状态栏中无显示
                    //NotificationManager.IMPORTANCE_LOW 开启通知，不会弹出，不发出提示音，状态栏中显示
                    //NotificationManager.IMPORTANCE_DEFAULT 开启通知，不会弹出，发出提示音，状态栏中显示
                    //NotificationManager.IMPORTANCE_HIGH 开启通知，会弹出，发出提示音，会出现在桌面上
                    NotificationManager.IMPORTANCE_DEFAULT//安卓8.0以上的系统，最重要的设置
            );
            channel.enableLights(true);//设置开启指示灯，如果设备有的话
            channel.setLightColor(Color.BLUE);//设置指示灯颜色
            channel.enableVibration(true);//设置开启震动
            channel.setVibrationPattern(new long[]{200});//设置震动间隔
            notificationManager.createNotificationChannel(channel);//设置渠道属性到通知管理器里面
        }

        notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND;
        startForegroundNotification(notification);
    }

    /**
     * From API 34, startForeground needs an explicit foreground service type, here data sync;
     * earlier versions use the two-argument form. Calling it again with the same id updates the
     * posted notification.
     */
    public final void startForegroundNotification(Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(notificationId, notification);
        }
    }
}
