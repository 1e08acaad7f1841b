/*
 * Runs as an accessibility service that, while DisplayApplication.isLocked is set, consumes volume
 * up and volume down key events and rebroadcasts each one, with its action, as a broadcast limited
 * to this app's package and guarded by a permission. On creation it posts a foreground
 * notification that opens FunctionActivity. onServiceConnected publishes the service through the
 * static instance, hands it to the shared GestureHelper and sets isTestMode, and onDestroy undoes
 * all three. Other accessibility events and interrupts are only logged.
 */
package com.rennovex.quickshare.phone.controller.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.app.NotificationCompat;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.activity.FunctionActivity;

import unnamed.GestureHelper;

public class KeyService extends AccessibilityService {

    /**
     * These are final and initialized with constants, so they are compile-time constants, which is
     * what lets onKeyEvent use them as switch case labels.
     */
    public final int volumeUpKeyCode = KeyEvent.KEYCODE_VOLUME_UP;
    public final int volumeDownKeyCode = KeyEvent.KEYCODE_VOLUME_DOWN;
    /**
     * Null until onServiceConnected runs and again after onDestroy.
     */
    public static KeyService instance = null;
    public static GestureHelper controller = null;

    /**
     * Builds the notification that onCreate passes to startForeground.
     */
    public final Notification createForegroundNotification() {
        String channelId = "VolumeRemoteControlAccessibilityForegroundService";
        String channelName = "AccessibilityService";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        // Notification channels exist only from API 26, so older versions skip registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(channelId, channelName, importance);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
        }

        Intent intent = new Intent(this, FunctionActivity.class);
        PendingIntent pendingIntent;
        // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is used
        // there. Older versions use FLAG_UPDATE_CURRENT, which updates the extras of a matching
        // existing PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return (new NotificationCompat.Builder(this, channelId).setContentTitle(getString(R.string.notification_control_volume_title_label_text))
                .setContentText(getString(R.string.notification_control_volume_content_label_text)).setSmallIcon(R.drawable.quickshare_logo).setTicker(getString(R.string.notification_control_volume_ticker_label_text)).setContentIntent(pendingIntent).build());

    }

    /**
     * Returning true consumes the key, so the system does not act on it. Returning false passes it
     * on, which is what happens for every key when not locked. Both actions are forwarded, so one
     * volume-up press sends two broadcasts: one with ACTION_DOWN and one with ACTION_UP.
     */
    @Override
    public boolean onKeyEvent(KeyEvent event) {
        Log.e("KeyService", "onKeyEvent");
        if (DisplayApplication.isLocked) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case volumeUpKeyCode:
                    // setPackage limits delivery to this app, and the permission argument also
                    // requires the receiver to hold that permission.
                    Intent intent = new Intent("allinkcn.broadcaster.FUNCTIONKEYDOWN");
                    intent.putExtra("keycode", volumeUpKeyCode);
                    intent.putExtra("keyAction", event.getAction());
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent, "com.rennovex.andisplay.safeBroadcastReceiver");

                    break;
                case volumeDownKeyCode: {
                    Intent intent2 = new Intent("allinkcn.broadcaster.FUNCTIONKEYDOWN");
                    intent2.putExtra("keycode", volumeDownKeyCode);
                    intent2.putExtra("keyAction", event.getAction());
                    intent2.setPackage(getPackageName());
                    sendBroadcast(intent2, "com.rennovex.andisplay.safeBroadcastReceiver");
                    break;
                }
                // Keys other than volume go to the default AccessibilityService handling, even
                // while locked.
                default:
                    return super.onKeyEvent(event);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        Log.e("KeyService", "onCreate");
        super.onCreate();
        Notification notification = createForegroundNotification();
        // On Android 14 and later the foreground service type is passed explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(1, notification);
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Log.e("KeyService", "onAccessibilityEvent：" + event);
    }

    @Override
    public void onInterrupt() {
        Log.e("KeyService", "onInterrupt");
    }

    @Override
    public void onDestroy() {
        Log.e("KeyService", "onDestroy");
        super.onDestroy();
        // The notification is removed only when onServiceConnected had set instance.
        if (instance != null) {
            stopForeground(true);
        }
        instance = null;
        // Reverses the flag that onServiceConnected sets to true.
        DisplayApplication.isTestMode = false;
    }

    @Override
    public void onServiceConnected() {
        Log.e("KeyService", "onServiceConnected");
        super.onServiceConnected();
        // The static instance and GestureHelper's reference stay set until onDestroy clears
        // them.
        instance = this;
        controller = GestureHelper.getInstance();
        controller.setKeyService(instance);
        DisplayApplication.isTestMode = true;
    }
}
