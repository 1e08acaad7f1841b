package com.rennovex.andisplay.android.service;

import com.rennovex.andisplay.android.events.CommandEvent;
import com.rennovex.andisplay.android.events.RequestEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ConnectionError;
import unnamed.ControlEvent;
import unnamed.EventMessage;
import unnamed.ScreenCastClient;

/**
 * ShareScreenService's control link to the box (TCP 11102). The app's ScreenCastClient speaks the
 * protocol (16-byte frames, EncodeDecoder); this channel hands it the service's RequestEvents (the
 * same kinds as its ControlEvents, with the parameter brackets at 40 / 41) and turns what it
 * reports (EventMessages) into the CommandEvents the box screen handles.
 */
public class ControlChannel {

    public interface ControlChannelListener {
        void onConnected();

        void onConnecting();

        void onStopRequested(ControlMessage msg);

        void onAuthenticated(ControlMessage msg, boolean shouldAutoAuthenticate);

        void onTimeout();
    }

    /**
     * Set when a share request found another phone sharing and the box was asked to stop it: the
     * request may be made once more.
     */
    public boolean retryShare;

    private final ScreenCastClient client = new ScreenCastClient();
    private volatile boolean connected;

    public void setListener(final ControlChannelListener listener) {
        client.setCallback(new ScreenCastClient.Callback() {
            @Override
            public void onConnected() {
                connected = true;
                listener.onConnected();
            }

            @Override
            public void onWorkStopped() {
                listener.onConnecting();
            }

            @Override
            public void onWorkStarted() {
                connected = false;
                listener.onTimeout();
            }

            @Override
            public void onRequestReceived(ConnectionError request, boolean isDeamon) {
                listener.onAuthenticated(new ControlMessage(request), isDeamon);
            }
        });
    }

    public void setRemoteAddress(String address) {
        client.setIpAddress(address);
    }

    public void setLocalAddress(byte localAddress) {
        client.setLocalId(localAddress);
    }

    /** The client reports through the listener and EventBus; it needs no back reference. */
    public void setService(ShareScreenService service) {
    }

    public void connect() {
        EventBus.getDefault().register(this);
        client.startSession();
    }

    public boolean isConnected() {
        return connected;
    }

    /** Stops handing on what the box reports, so a deliberate disconnect is not a lost box. */
    public void reset() {
        retryShare = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void disconnect() {
        connected = false;
        client.disconnect();
    }

    /** The client reads the box's frames from the moment it connects. */
    public void startReceiving() {
    }

    /** The client's keep-alive and heartbeat threads run from the moment it connects. */
    public void startHeartbeat() {
    }

    /** What the phone asks the box once connected: its functions, its kind, the time and whether it wants a code. */
    public void sendDeviceInfo() {
        client.sendCommandType100();
        client.sendCommandType39();
        client.sendTimestamp();
        client.queryAuthType();
    }

    /** Asks the box to take the share; its answer comes as CommandEvent 22. */
    public void requestShare() {
        client.sendCommandType32();
    }

    /** Asks the box to take the share and waits for it: 1 taken, 2 the box is busy, 0 refused. */
    public int startShare() {
        int status = client.requestSend();
        retryShare = client.requestPending;
        client.requestPending = false;
        return status;
    }

    public boolean stopShare() {
        return client.sendStopControl();
    }

    public void sendAuthenticationCode(final String code) {
        new Thread(() -> client.requestNameChange(code), "control-code").start();
    }

    public void sendPinCode(final String pin) {
        new Thread(() -> client.sendStringCommand35(pin), "control-pin").start();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRequest(RequestEvent request) {
        ControlEvent event = new ControlEvent();
        event.type = request.type == 40 ? 17 : request.type == 41 ? 18 : request.type;
        event.arg1 = request.arg1;
        event.arg2 = request.arg2;
        event.arg3 = request.arg3;
        client.onEventBackgroundThread(event);
    }

    @Subscribe
    public void onReport(EventMessage message) {
        CommandEvent event = new CommandEvent();
        event.arg1 = message.data;
        switch (message.type) {
            case 22:
                // 10: taken, with the box's stream settings
                event.type = 22;
                event.arg1 = Integer.valueOf(10).equals(message.data) ? 1 : message.data;
                retryShare = client.requestPending;
                client.requestPending = false;
                break;
            case 33:
                event.type = CommandEvent.COMMAND_REQUEST_MIRROR_START_DISPLAY_FAILED;
                break;
            case 41:
                event.type = CommandEvent.COMMAND_AUTHENTICATION_SUCCESS;
                break;
            case 42:
                event.type = CommandEvent.COMMAND_SHOW_AUTHENTICATION_FAILED_TOAST;
                break;
            case 1: case 2: case 3: case 4: case 5: case 6: case 10: case 11: case 12:
            case 20: case 21: case 26: case 28: case 29: case 30: case 31:
                event.type = message.type;
                break;
            default:
                return;
        }
        EventBus.getDefault().post(event);
    }
}
