/*
 * Lets the user enter a PIN for a cast server. onResume reloads the server ip and port from
 * PrefUtils and connects through the shared CastClient, and the connect listener marks the session
 * connected. Once connected, the PIN typed into the PasswordInputView is submitted either from the
 * keyboard's submit callback or from the start button. Results come back as CastEvent posts on the
 * EventBus. Type 101 opens ShareScreenActivity with the remote's details and the submitted PIN;
 * types 104 and 105 show error toasts, and a failed connect itself posts 105.
 */
package com.rennovex.andisplay.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.rennovex.andisplay.android.cast.keyboard.InputKeyboard;
import com.rennovex.andisplay.android.cast.keyboard.PasswordInputView;
import com.rennovex.andisplay.android.castclient.CastClient;
import com.rennovex.andisplay.android.events.CastEvent;
import com.rennovex.andisplay.android.net.IConnectListener;
import com.rennovex.andisplay.android.utils.PrefUtils;
import com.rennovex.quickshare.phone.view.activity.SettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.noties.debug.Debug;

public class CastSearchActivity extends BaseActivity implements InputKeyboard.PinSubmitListener {

    /**
     * These defaults are replaced from the cast server settings (PrefUtils) in every onResume.
     */
    String remoteIp = "192.168.1.191";
    /**
     * A port of 0 counts as "not configured" in every check below.
     */
    private int remotePort = 10022;
    /**
     * Last PIN submitted; it is forwarded to ShareScreenActivity when a 101 event arrives and is
     * null if nothing was submitted yet.
     */
    private String pin;
    /**
     * Only ever set to true by a connect success callback, so after one success every later submit
     * goes straight to submitPin.
     */
    private boolean connected;

    private InputKeyboard keyboard;
    private PasswordInputView passwordInput;

    private CastClient castClient;

    /**
     * Keyboard submit callback: when not yet connected it starts a connect instead, so the PIN
     * currently typed is not sent until a later submit.
     */
    @Override
    public void connectOrSubmitPin() {
        // An empty ip or a zero port means the settings are missing, and nothing is sent.
        if (remoteIp.equals("") || remotePort == 0) {
            Toast.makeText(this,
                    getString(R.string.error_neterror), Toast.LENGTH_SHORT).show();
        } else {
            if (connected) {
                pin = passwordInput.getEditableText().toString();
                Debug.v("pin:" + pin);
                castClient.submitPin(pin);
            } else {
                castClient.connect(remoteIp, remotePort,
                        new IConnectListener() {
                            @Override
                            public void onConnectSuccess() {
                                Debug.v("onConnectSuccess");
                                connected = true;
                            }

                            @Override
                            public void onConnectStarted() {
                                Debug.v("onConnectStarted");
                            }

                            // Failure is reported by posting event type 105, so the toast is shown
                            // by the main-thread subscriber whichever thread this callback runs
                            // on.
                            @Override
                            public void onConnectFailed(int errorCode) {
                                CastEvent event = new CastEvent();
                                event.type = 105;
                                EventBus.getDefault().post(event);
                                Debug.v("onConnectFailed");
                            }
                        });
            }
        }
    }

    public void onClickSettings(View view) {
        Intent intent = new Intent(this, SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Unlike connectOrSubmitPin, this does nothing while not connected; it never starts a connect.
     */
    public void onClickStart(View view) {
        if (remoteIp.equals("") || remotePort == 0) {
            Toast.makeText(this,
                    getString(R.string.error_neterror), Toast.LENGTH_SHORT).show();
        } else {
            if (connected) {
                pin = passwordInput.getEditableText().toString();
                Debug.v("pin:" + pin);
                castClient.submitPin(pin);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast_search);
        passwordInput = (PasswordInputView) findViewById(R.id.passwordInput);
        keyboard = new InputKeyboard(this, false);
        passwordInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboard.show(passwordInput);
            }
        });
        keyboard.setPinSubmitListener(this);
        // Opens the keyboard right away so the user can type the PIN without tapping the field
        // first.
        keyboard.show(passwordInput);

        castClient = CastClient.getInstance();
        // Registered from onCreate to onDestroy, so cast events are still handled while the
        // activity is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //Remote caster connect events
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CastEvent event) {
        // Event types other than 101, 104 and 105 are ignored.
        switch (event.type) {
            case 101:
                // The three args must be Strings for a 101 event, or these casts throw
                // ClassCastException.
                String ip = (String)event.arg1;
                String devName = (String)event.arg2;
                String devVersion = (String)event.arg3;
                Debug.v("ip:" + ip + "." + "name:"
                        + devName + "," + "version:" + devVersion);
                Intent intent = new Intent(this, ShareScreenActivity.class);
                intent.putExtra("remote_ip", ip);
                intent.putExtra("remote_name", devName);
                intent.putExtra("remote_version", devVersion);
                intent.putExtra("from_cast", true);
                intent.putExtra("remote_pin", pin);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case 104:
                Toast.makeText(this,
                        getString(R.string.error_invalid_input), Toast.LENGTH_SHORT).show();
                break;

            case 105:
                Toast.makeText(this,
                        getString(R.string.error_connect_failed), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Overwrites the field defaults each time, so settings changed in SettingActivity take
        // effect on return.
        remoteIp = PrefUtils.getCastIp();
        remotePort = PrefUtils.getCastPort();
        if (remoteIp.equals("") || remotePort == 0) {
            Toast.makeText(this,
                    getString(R.string.error_neterror), Toast.LENGTH_SHORT).show();
            return;
        }
        // Each resume with a configured remote starts a new connect with the reloaded values.
        castClient.connect(remoteIp, remotePort, new IConnectListener() {
            @Override
            public void onConnectSuccess() {
                Debug.v("onConnectSuccess");
                connected = true;
            }

            @Override
            public void onConnectStarted() {
                Debug.v("onConnectStarted");
            }

            @Override
            public void onConnectFailed(int errorCode) {
                // Same failure path as in connectOrSubmitPin: event 105 leads to the
                // connect-failed toast.
                CastEvent event = new CastEvent();
                event.type = 105;
                EventBus.getDefault().post(event);
                Debug.v("onConnectFailed");
            }
        });
    }
}
