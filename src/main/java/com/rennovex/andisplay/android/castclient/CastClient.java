package com.rennovex.andisplay.android.castclient;

import com.rennovex.andisplay.android.events.CastEvent;
import com.rennovex.andisplay.android.net.IConnectListener;

import org.greenrobot.eventbus.EventBus;

import unnamed.ConnectionManager;
import unnamed.ListenerHub;

/**
 * The andisplay screens' link to the PIN (cast-code) server: it hands on to the app's client of
 * that server (unnamed.ConnectionManager) and posts each answer as a CastEvent: 101 with the box's
 * address (null while it is offline), name and version, 104 when no box has the PIN, 105 when the
 * server fails or can't be reached.
 */
public class CastClient implements ListenerHub.Listener {

    private static final CastClient INSTANCE = new CastClient();

    public static CastClient getInstance() {
        return INSTANCE;
    }

    public void connect(String ip, int port, IConnectListener listener) {
        ConnectionManager.getInstance().connect(ip, port, listener);
    }

    /**
     * Asks the server which box the PIN belongs to; without a connection to the server that is a
     * 105.
     */
    public void submitPin(String pin) {
        new ListenerHub().addListener(this);
        if (!ConnectionManager.getInstance().requestConnect(pin)) {
            post(CastEvent.CAST_CONNECT_SERVER_FAILED, null, null, null);
        }
    }

    /** Drops the answer still to come. */
    public void release() {
        ConnectionManager.getInstance().cancelRequest();
    }

    @Override
    public void onConnected(String ip, String name, String version) {
        post(CastEvent.CAST_SERVER_INFO_COMMAND, "0.0.0.0".equals(ip) ? null : ip, name, version);
    }

    @Override
    public void onConnectFailed() {
        post(CastEvent.CAST_CONNECT_SERVER_FAILED, null, null, null);
    }

    @Override
    public void onConnectPending() {
    }

    @Override
    public void onConnectRejected() {
        post(CastEvent.CAST_ERROR_PIN_CODE_NOT_EXIST, null, null, null);
    }

    private void post(int type, String ip, String name, String version) {
        CastEvent event = new CastEvent();
        event.type = type;
        event.arg1 = ip;
        event.arg2 = name;
        event.arg3 = version;
        EventBus.getDefault().post(event);
    }
}
