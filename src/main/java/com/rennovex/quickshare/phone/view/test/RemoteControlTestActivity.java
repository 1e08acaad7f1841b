/*
 * Test screen for driving a remote device. On creation it gets a TouchRemoteClientServiceProxy,
 * initialises it with this activity and starts its server with
 * DisplayApplication.connectedDeviceName. It then forwards touches on the remote-control layout
 * together with the display size. Each command button sends one fixed code from 101 to 109 through
 * sendTouchCommand. The display size lives in static fields that the touch listener reads and that
 * are refreshed on configuration changes, and the server is stopped in onDestroy.
 */
package com.rennovex.quickshare.phone.view.test;

import androidx.annotation.Nullable;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rennovex.andisplay.android.touchremotecontrol.client.TouchRemoteClientServiceProxy;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.activity.BaseActivity;


public class RemoteControlTestActivity extends BaseActivity {
    /**
     * Integer codes passed to sendTouchCommand, one per button below; only the number is sent.
     */
    public static final int COMMAND_BACK = 101;
    public static final int COMMAND_HOME = 102;
    public static final int COMMAND_RECENTS = 103;
    public static final int COMMAND_NOTIFICATION = 104;
    public static final int COMMAND_QUICK_SETTINGS = 105;
    public static final int COMMAND_POWER_DIALOG = 106;
    public static final int COMMAND_TOGGLE_SPLIT_SCREEN = 107;
    public static final int COMMAND_LOCK_SCREEN = 108;
    public static final int COMMAND_TAKE_SCREENSHOT = 109;
    /**
     * Static, so shared by every instance of this activity; the touch listener reads them on each
     * event through the getters.
     */
    public static int screenWidth;
    public static int screenHeight;
    public Button gotoSettingsButton;
    public LinearLayout remoteControlLayout;
    public EditText serverIpEdit;
    public Button startServerButton;
    public Button stopServerButton;

    public Button backButton;
    public Button homeButton;
    public Button recentsButton;
    public Button notificationButton;
    public Button quickSettingsButton;
    public Button powerDialogButton;
    public Button toggleSplitScreenButton;
    public Button lockScreenButton;
    public Button takeScreenshotButton;

    public static int getScreenHeight() {
        return screenHeight;
    }
    public static int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rereading the display metrics after a rotation keeps the size sent with touches matching
        // the new orientation. If the activity is recreated instead, onCreate reads the same
        // metrics.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_control_test);
        // init is called here, ahead of startServer and before any listener can fire.
        remoteClient = TouchRemoteClientServiceProxy.getInstance();
        remoteClient.init(this);

        remoteControlLayout = findViewById(R.id.ll_remote_control);

        // Measuring with UNSPECIFIED specs gives the layout's wanted size with no parent limit.
        // Those values are replaced just below by the display metrics, which are what touches
        // carry.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        remoteControlLayout.measure(widthMeasureSpec, heightMeasureSpec);
        screenWidth = remoteControlLayout.getMeasuredWidth();
        screenHeight = remoteControlLayout.getMeasuredHeight();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        remoteControlLayout.setOnTouchListener(new View.OnTouchListener() {
            // Silences the lint warning for a touch listener that does not call performClick.
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The display width and height fill both pairs of size arguments.
                remoteClient.onViewTouched(event, getScreenWidth(), getScreenHeight(), getScreenWidth(), getScreenHeight());
                // Consuming every event keeps the down, move and up stream of a gesture coming to
                // this listener.
                return true;
            }
        });
        gotoSettingsButton = findViewById(R.id.btn_goto_setting);
        gotoSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system accessibility settings by action string; the button that does
                // this is hidden at once.
                Intent mIntent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                startActivity(mIntent);
            }
        });
        gotoSettingsButton.setVisibility(View.GONE);
        // Starts the server with the chosen box's address as soon as the screen opens. The address
        // field and start/stop buttons are hidden, so in normal use this is the only start.
        remoteClient.startServer(DisplayApplication.connectedDeviceName);
        serverIpEdit = findViewById(R.id.et_remote_control_server_ip);
        serverIpEdit.setVisibility(View.GONE);

        startServerButton = findViewById(R.id.btn_remote_control_server_start);
        startServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the text of the hidden address field as the server address.
                remoteClient.startServer(serverIpEdit.getText().toString());
            }
        });
        startServerButton.setVisibility(View.GONE);

        stopServerButton = findViewById(R.id.btn_remote_control_server_stop);
        stopServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the server without leaving the screen; apart from this, only onDestroy
                // calls stopServer.
                remoteClient.stopServer();
            }
        });
        stopServerButton.setVisibility(View.GONE);

        backButton = findViewById(R.id.btn_remote_control_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each command button follows this pattern: one click sends one fixed code, and no
                // state is kept here.
                remoteClient.sendTouchCommand(COMMAND_BACK);
            }
        });

        homeButton = findViewById(R.id.btn_remote_control_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remoteClient.sendTouchCommand(COMMAND_HOME);
            }
        });

        recentsButton = findViewById(R.id.btn_remote_control_recents);
        recentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remoteClient.sendTouchCommand(COMMAND_RECENTS);
            }
        });

        notificationButton = findViewById(R.id.btn_remote_control_notification);
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remoteClient.sendTouchCommand(COMMAND_NOTIFICATION);
            }
        });

        quickSettingsButton = findViewById(R.id.btn_remote_control_quick_setting);
        quickSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remoteClient.sendTouchCommand(COMMAND_QUICK_SETTINGS);
            }
        });

        powerDialogButton = findViewById(R.id.btn_remote_control_power_dialog);
        powerDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remoteClient.sendTouchCommand(COMMAND_POWER_DIALOG);
            }
        });

        toggleSplitScreenButton = findViewById(R.id.btn_remote_control_toggle_split_screen);
        toggleSplitScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remoteClient.sendTouchCommand(COMMAND_TOGGLE_SPLIT_SCREEN);
            }
        });

        lockScreenButton = findViewById(R.id.btn_remote_control_lock_screen);
        lockScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remoteClient.sendTouchCommand(COMMAND_LOCK_SCREEN);
            }
        });

        takeScreenshotButton = findViewById(R.id.btn_remote_control_take_screenshot);
        takeScreenshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remoteClient.sendTouchCommand(COMMAND_TAKE_SCREENSHOT);
            }
        });
    }

    /**
     * Set in onCreate and used by every listener and by onDestroy. It stays null if onCreate did
     * not reach the assignment, which the check in onDestroy covers.
     */
    public TouchRemoteClientServiceProxy remoteClient;

    @Override
    public void onResume() {
        // Nothing here restarts or pauses the server; it is started in onCreate and stopped only
        // in onDestroy or by the stop button.
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // Stopping here ties the server started in onCreate to this activity's lifetime.
        if (remoteClient != null) {
            remoteClient.stopServer();
        }
        super.onDestroy();
    }
}
