package com.rennovex.quickshare.phone.p2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.rennovex.quickshare.phone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import unnamed.Peer;

/**
 * The phone's Wi-Fi Direct side of the nearby screen: it finds peers, connects to one (a sender)
 * or waits to be connected to (a receiver, who advertises its name over DNS-SD), and reports the
 * group once it is formed. Everything runs on the main thread.
 */
public final class WifiP2pSession {
    private static final String TAG = "WifiP2pSession";
    /** Time a requested connect has to form its group before it is tried again. */
    private static final long CONNECT_TIMEOUT_MS = 15000L;
    private static final int MAX_CONNECT_ATTEMPTS = 2;
    private static final long RETRY_DELAY_MS = 3000L;

    public enum ConnectionState { IDLE, DISCOVERING, CONNECTING, CONNECTED_GO, CONNECTED_CLIENT, FAILED }

    public interface HintListener {
        void showHint(@NonNull String hint);
    }

    /** What the screen hears from the session. */
    public interface Listener extends HintListener {
        void onStateChanged(@NonNull ConnectionState state);

        void onPeersChanged(@NonNull List<Peer> peers);

        /** The group is formed; groupOwnerAddress is where the group owner listens. */
        void onConnected(boolean groupOwner, @Nullable String groupOwnerAddress);
    }

    /** Service discovery beside the peer discovery: WifiP2pDnsSd. */
    public interface ServiceDiscovery {
        interface Listener {
            void onServiceFound(@NonNull String address, @NonNull String name, @NonNull Map<String, String> txt);

            void onDeviceAddress(@NonNull String address);

            final class DefaultImpls {
                /** A device that only shows its address adds nothing to the list. */
                public static void onDeviceAddress(@NonNull Listener listener, @NonNull String address) {
                }
            }
        }

        void start(boolean groupOwner, @NonNull Listener listener);

        void startDiscoveryOnly(@NonNull Listener listener);

        void stop();

        void onEnabledChanged(boolean enabled);

        void resetThen(@NonNull Function0<Unit> after);

        void resetSilently();

        void stopAdvertising();

        void advertiseName(@NonNull String name);

        void forceAdvertise(@NonNull String name);

        void refreshDiscovery();

        void requestDiscovery();

        void setReadyCallback(@Nullable Function0<Unit> callback);

        void cancelScheduledDiscover();
    }

    private final Context context;
    private final Listener listener;
    private final WifiP2pManager manager;
    private final WifiP2pManager.Channel channel;
    private final ServiceDiscovery discovery;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SharedPreferences preferences;
    /** DNS-SD names of the peers, by device address. */
    private final Map<String, String> serviceNames = new HashMap<>();
    private final List<WifiP2pDevice> devices = new ArrayList<>();
    private final Runnable connectTimeout = () -> new RetryConnectAction(this).invoke();

    private boolean running;
    private boolean stopping;
    private boolean receiverRegistered;
    private boolean p2pEnabled = true;
    private boolean listening;
    private boolean discoveryWanted;
    private boolean peerDiscovering;
    private boolean connecting;
    private boolean awaitingGroup;
    private boolean retryScheduled;
    private boolean checking;
    private boolean recheckNeeded;
    private boolean group;
    private boolean groupOwner;
    @Nullable
    private String groupOwnerAddress;
    @Nullable
    private String targetAddress;
    @Nullable
    private Peer target;
    private int attemptCount;
    private int attemptId;

    private final ServiceDiscovery.Listener serviceListener = new ServiceDiscovery.Listener() {
        @Override
        public void onServiceFound(@NonNull String address, @NonNull String name, @NonNull Map<String, String> txt) {
            serviceNames.put(address, name);
            publishPeers();
        }

        @Override
        public void onDeviceAddress(@NonNull String address) {
            ServiceDiscovery.Listener.DefaultImpls.onDeviceAddress(this, address);
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                onEnabledChanged(intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, 0) == WifiP2pManager.WIFI_P2P_STATE_ENABLED);
            } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                WifiP2pDeviceList list = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
                devices.clear();
                if (list != null) {
                    devices.addAll(list.getDeviceList());
                }
                publishPeers();
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                WifiP2pInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                if (info != null && info.groupFormed) {
                    manager.requestConnectionInfo(channel, WifiP2pSession.this::onConnectionInfo);
                } else if (group) {
                    onGroupGone();
                }
            }
        }
    };

    public WifiP2pSession(@NonNull Context context, @NonNull Listener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.manager = (WifiP2pManager) this.context.getSystemService(Context.WIFI_P2P_SERVICE);
        this.channel = manager.initialize(this.context, Looper.getMainLooper(), null);
        this.discovery = new WifiP2pDnsSd(manager, channel);
        this.preferences = this.context.getSharedPreferences("nearby", Context.MODE_PRIVATE);
    }

    /** Starts finding peers; a receiver also advertises its name and waits to be connected to. */
    public void start(boolean receive) {
        running = true;
        listening = receive;
        discoveryWanted = true;
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
            filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
            filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
            ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        }
        if (receive) {
            discovery.advertiseName(getDeviceName());
            discovery.start(true, serviceListener);
        } else {
            discovery.startDiscoveryOnly(serviceListener);
        }
        setState(this, ConnectionState.DISCOVERING);
        startPeerDiscovery(this);
    }

    /** Stops discovery, leaves the group and forgets the peers. */
    public void stop() {
        if (!running) {
            return;
        }
        stopping = true;
        handler.removeCallbacksAndMessages(null);
        discovery.stop();
        if (isConnectInProgress(this)) {
            manager.cancelConnect(channel, new CancelConnectListener(null));
        }
        new StopDiscoveryAction(true, this, group).invoke();
        if (receiverRegistered) {
            context.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
        running = false;
        discoveryWanted = false;
        connecting = false;
        awaitingGroup = false;
        target = null;
        targetAddress = null;
        resetConnection(this);
        devices.clear();
        serviceNames.clear();
        publishPeers();
        setState(this, ConnectionState.IDLE);
        stopping = false;
    }

    /** Connects to a peer: peer discovery stops first, then the connect is requested. */
    public void connect(@NonNull Peer peer) {
        if (!running) {
            return;
        }
        target = peer;
        targetAddress = peer.getAddress();
        attemptCount = 0;
        connecting = true;
        discoveryWanted = false;
        setState(this, ConnectionState.CONNECTING);
        stopDiscovery(new HaltCallbackAction(this, () -> {
            connectTo(this, peer);
            return Unit.INSTANCE;
        }));
    }

    /** Leaves the peer: a pending connect is cancelled, then a formed group is removed. */
    public void disconnect() {
        target = null;
        targetAddress = null;
        connecting = false;
        awaitingGroup = false;
        handler.removeCallbacks(connectTimeout);
        manager.cancelConnect(channel, new CancelConnectListener(new RemoveGroupAction(false, this)));
    }

    /** The refresh button: peer and service discovery run again, a failed connect forgotten. */
    public void refresh() {
        if (running && !isConnectInProgress(this) && !group) {
            discoveryWanted = true;
            setState(this, ConnectionState.DISCOVERING);
            restartDiscovery(this);
        }
    }

    @NonNull
    public String getDeviceName() {
        return preferences.getString("device_name", Build.MODEL);
    }

    /** The name this phone shows nearby; a receiver advertises the new name at once. */
    public void updateDeviceName(@NonNull String name) {
        preferences.edit().putString("device_name", name.trim()).apply();
        if (running && listening) {
            discovery.forceAdvertise(name.trim());
        }
    }

    public void stopDiscovery(@Nullable Function0<Unit> onStopped) {
        peerDiscovering = false;
        manager.stopPeerDiscovery(channel, new StopPeerDiscoveryListener(onStopped));
    }

    private void onEnabledChanged(boolean enabled) {
        p2pEnabled = enabled;
        discovery.onEnabledChanged(enabled);
        if (!enabled) {
            listener.showHint(context.getString(R.string.nearby_wifi_unavailable));
        } else if (running && discoveryWanted && !peerDiscovering) {
            startPeerDiscovery(this);
        }
    }

    private void onConnectionInfo(@Nullable WifiP2pInfo info) {
        if (info == null || !info.groupFormed || !running || group) {
            return;
        }
        handler.removeCallbacks(connectTimeout);
        group = true;
        groupOwner = info.isGroupOwner;
        groupOwnerAddress = info.groupOwnerAddress == null ? null : info.groupOwnerAddress.getHostAddress();
        connecting = false;
        awaitingGroup = false;
        retryScheduled = false;
        attemptCount = 0;
        Log.i(TAG, "group formed owner=" + groupOwner + " address=" + groupOwnerAddress);
        setState(this, groupOwner ? ConnectionState.CONNECTED_GO : ConnectionState.CONNECTED_CLIENT);
        listener.onConnected(groupOwner, groupOwnerAddress);
    }

    /** The peer left the group (or it was removed): discovery runs again. */
    private void onGroupGone() {
        Log.i(TAG, "group gone");
        resetConnection(this);
        if (!running) {
            return;
        }
        setState(this, ConnectionState.DISCOVERING);
        discoveryWanted = true;
        if (listening) {
            recheckNeeded = true;
            if (!checking) {
                checking = true;
                handler.postDelayed(() -> new ConnectionCheckAction(this).invoke(), 1000L);
            }
        } else {
            handler.postDelayed(() -> new StartDiscoveryAction(this).invoke(), 1000L);
        }
    }

    private void publishPeers() {
        List<Peer> peers = new ArrayList<>();
        for (WifiP2pDevice device : devices) {
            String name = serviceNames.get(device.deviceAddress);
            peers.add(new Peer(name != null ? name : device.deviceName, device.deviceAddress));
        }
        listener.onPeersChanged(peers);
    }

    /** Gives up connecting: the state becomes FAILED and the hint says why. */
    private void giveUp(int hintRes) {
        connecting = false;
        awaitingGroup = false;
        retryScheduled = false;
        targetAddress = null;
        attemptCount = 0;
        resetConnection(this);
        setState(this, ConnectionState.FAILED);
        listener.showHint(context.getString(hintRes));
    }

    // Accessors of the listener and action classes beside this one.

    public static int attemptCount(WifiP2pSession session) {
        return session.attemptCount;
    }

    public static void setAttemptCount(WifiP2pSession session, int count) {
        session.attemptCount = count;
    }

    public static int currentAttempt(WifiP2pSession session) {
        return session.attemptId;
    }

    public static Context getContext(WifiP2pSession session) {
        return session.context;
    }

    public static HintListener getLabels(WifiP2pSession session) {
        return session.listener;
    }

    public static boolean hasGroup(WifiP2pSession session) {
        return session.group;
    }

    public static boolean isConnectInProgress(WifiP2pSession session) {
        return session.connecting || session.awaitingGroup;
    }

    public static boolean isDiscoveryWanted(WifiP2pSession session) {
        return session.discoveryWanted;
    }

    public static boolean isListening(WifiP2pSession session) {
        return session.listening;
    }

    public static boolean isP2pEnabled(WifiP2pSession session) {
        return session.p2pEnabled;
    }

    public static boolean isRunning(WifiP2pSession session) {
        return session.running;
    }

    public static boolean isStopping(WifiP2pSession session) {
        return session.stopping;
    }

    public static void setAwaitingGroup(WifiP2pSession session, boolean awaiting) {
        session.awaitingGroup = awaiting;
    }

    public static void setChecking(WifiP2pSession session, boolean checking) {
        session.checking = checking;
    }

    public static void setConnecting(WifiP2pSession session, boolean connecting) {
        session.connecting = connecting;
    }

    public static void setPeerDiscovering(WifiP2pSession session, boolean discovering) {
        session.peerDiscovering = discovering;
    }

    public static void setRecheckNeeded(WifiP2pSession session, boolean needed) {
        session.recheckNeeded = needed;
    }

    public static void setRetryScheduled(WifiP2pSession session, boolean scheduled) {
        session.retryScheduled = scheduled;
    }

    public static void setTargetAddress(WifiP2pSession session, @Nullable String address) {
        session.targetAddress = address;
    }

    public static void setState(WifiP2pSession session, ConnectionState state) {
        session.listener.onStateChanged(state);
    }

    /** Requests the connect; the group owner is the receiver where it can be. */
    public static void connectTo(WifiP2pSession session, Peer target) {
        session.attemptId++;
        session.connecting = true;
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = target.getAddress();
        config.wps.setup = WpsInfo.PBC;
        config.groupOwnerIntent = session.listening ? 15 : 0;
        session.manager.connect(session.channel, config, new ConnectActionListener(session.attemptId, session, target));
    }

    /** The connect was accepted: the group has CONNECT_TIMEOUT_MS to form. */
    public static void onConnectRequested(WifiP2pSession session) {
        session.connecting = false;
        session.awaitingGroup = true;
        session.retryScheduled = true;
        session.handler.removeCallbacks(session.connectTimeout);
        session.handler.postDelayed(session.connectTimeout, CONNECT_TIMEOUT_MS);
    }

    /** A timed-out connect is cancelled and requested again, MAX_CONNECT_ATTEMPTS times. */
    public static boolean tryRetryConnect(WifiP2pSession session, boolean timedOut) {
        Peer target = session.target;
        if (!timedOut || !session.awaitingGroup || session.group || target == null || session.attemptCount >= MAX_CONNECT_ATTEMPTS) {
            return false;
        }
        session.attemptCount++;
        session.awaitingGroup = false;
        session.retryScheduled = false;
        session.connecting = true;
        Log.i(TAG, "connect timed out, retry " + session.attemptCount);
        session.manager.cancelConnect(session.channel, new CancelConnectListener(() -> {
            connectTo(session, target);
            return Unit.INSTANCE;
        }));
        return true;
    }

    public static void retryConnection(WifiP2pSession session) {
        if (!session.awaitingGroup || session.group) {
            return;
        }
        session.manager.cancelConnect(session.channel, new CancelConnectListener(null));
        session.giveUp(R.string.nearby_connect_timeout);
    }

    /** A busy connect may mean the group already stands: it is asked for before giving up. */
    public static void reuseExistingGroup(WifiP2pSession session) {
        session.manager.requestConnectionInfo(session.channel, info -> {
            if (info != null && info.groupFormed) {
                session.onConnectionInfo(info);
            } else {
                session.giveUp(R.string.nearby_send_hint_failed);
            }
        });
    }

    public static void resetConnection(WifiP2pSession session) {
        session.handler.removeCallbacks(session.connectTimeout);
        session.group = false;
        session.groupOwner = false;
        session.groupOwnerAddress = null;
    }

    public static void removeGroup(WifiP2pSession session) {
        session.manager.removeGroup(session.channel, new NamedActionListener("removeGroup"));
    }

    public static void startPeerDiscovery(WifiP2pSession session) {
        session.peerDiscovering = true;
        session.manager.discoverPeers(session.channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "discoverPeers success");
            }

            @Override
            public void onFailure(int reason) {
                Log.e(TAG, "discoverPeers failed " + reason);
                session.peerDiscovering = false;
                session.handler.postDelayed(() -> new StartDiscoveryAction(session).invoke(), RETRY_DELAY_MS);
            }
        });
    }

    public static void restartDiscovery(WifiP2pSession session) {
        startPeerDiscovery(session);
        session.discovery.refreshDiscovery();
    }

    public static boolean shouldReconnect(WifiP2pSession session) {
        return session.target != null && session.attemptCount < MAX_CONNECT_ATTEMPTS;
    }

    public static void reconnect(WifiP2pSession session) {
        Peer target = session.target;
        if (target != null) {
            session.connect(target);
        }
    }

    public static void stopDiscovery$default(WifiP2pSession session, Function0<Unit> onStopped, int mask, Object marker) {
        session.stopDiscovery((mask & 1) != 0 ? null : onStopped);
    }
}
