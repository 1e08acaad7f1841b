/*
 * Advertises this device as a _quickshare._tcp DNS-SD service over Wi-Fi P2P and browses peers for
 * the same service type, reporting accepted peers to a listener. Two counters keep stale
 * asynchronous callbacks out: generation tags each advertise attempt and sessionId tags each
 * browse session, and every listener compares its captured value before acting. Browsing runs as a
 * chain: start clears service requests, ClearRequestsListener adds the discovery request,
 * ServiceRequestListener marks the session active and calls discoverServices, whose success may
 * queue more rounds on the main-thread handler. WifiP2pPolicy decides what is accepted, retried or
 * delayed.
 */
package com.rennovex.quickshare.phone.p2p;

import kotlin.jvm.internal.SourceDebugExtension;
import androidx.compose.runtime.internal.StabilityInferred;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import unnamed.ConditionEvaluator;
import unnamed.PeerNameFilter;

@SourceDebugExtension("SMAP\nWifiP2pDnsSd.kt\nKotlin\n*S Kotlin\n*F\n+ 1 WifiP2pDnsSd.kt\ncom/rennovex/quickshare/phone/p2p/WifiP2pDnsSd\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,418:1\n1#2:419\n*E\n")
@StabilityInferred(parameters = 0)
public final class WifiP2pDnsSd implements WifiP2pSession.ServiceDiscovery {
    @NotNull
    public static final String LOG_TAG = "WifiP2pDnsSd";
    @NotNull
    public static final Companion Companion = new Companion(null);
    public static final int $stable = 8;
    /**
     * advertising is true once a registration has succeeded; advertised is true while a
     * registration is pending and is cleared when it succeeds, fails or is superseded by a name
     * change.
     */
    public volatile boolean advertising;
    public volatile boolean advertised;
    /**
     * Name most recently requested for advertising; it is null after stopAdvertising or after
     * retries run out, and each registration result is compared against it.
     */
    @Nullable
    public volatile String deviceName;
    /**
     * Advertise generation, bumped by startAdvertising and stopAdvertising so that older
     * AdvertiseListener callbacks and queued retries become no-ops.
     */
    public volatile int generation;
    public volatile int retryCount;
    @Nullable
    public volatile Function0<Unit> readyCallback;
    /**
     * Set by ServiceRequestListener once the discovery request is added and cleared by resetThen;
     * refreshDiscovery, requestDiscovery and addTxtQuery return early without it.
     */
    public volatile boolean active;
    /**
     * Guards setDnsSdListeners so that the response listeners are set only once until stop clears
     * the flag.
     */
    public volatile boolean listenersRegistered;
    public volatile boolean groupOwnerMode;
    /**
     * browseScheduled limits the follow-up round after a browse start to one per session; started
     * marks that discoverRetryTask is queued, and pendingDiscoverId holds the session it was
     * queued for.
     */
    public volatile boolean browseScheduled;
    public volatile boolean started;
    public volatile int pendingDiscoverId;
    public volatile boolean enabled;
    /**
     * extraQueryCount counts discovery restarts triggered from addTxtQuery; discoverRetryCount
     * counts consecutive discoverServices failures and is reset on success.
     */
    public volatile int extraQueryCount;
    public volatile int discoverRetryCount;
    /**
     * Browse session id, bumped by start and resetThen so that callbacks carrying an older id stop
     * early.
     */
    public volatile int sessionId;
    @NotNull
    public final WifiP2pManager manager;
    @NotNull
    public final WifiP2pManager.Channel channel;
    /**
     * Main-looper handler, so every delayed retry and discovery round runs on the main thread;
     * removeCallbacksAndMessages(null) on it also drops advertise retries posted by
     * AdvertiseListener.
     */
    @NotNull
    public final Handler handler;
    /**
     * Keys of the TXT queries already requested this session, wrapped as a synchronized set;
     * deviceNames maps a peer address to its last trimmed instance name, and every access to it
     * locks on the map itself.
     */
    public final Set<String> queriedServices;
    @NotNull
    public final HashMap<String, String> deviceNames;
    /**
     * A single shared Runnable, so that onEnabledChanged can cancel exactly this task through
     * handler.removeCallbacks.
     */
    @NotNull
    public final Runnable discoverRetryTask;

    // Runs a delayed discovery if the session that scheduled it is still current.
    public static final void retryDiscover(WifiP2pDnsSd owner) {
        Intrinsics.checkNotNullParameter(owner, "this$0");
        // Clears started first, so that a later scheduleDiscover can queue a new round even when
        // this one bails out.
        owner.started = false;
        if (!ConditionEvaluator.INSTANCE.isNotActive(owner.enabled)) {
            return;
        }
        // pendingDiscoverId is the session captured by scheduleDiscover; a newer start or reset
        // makes this check fail.
        if (!WifiP2pPolicy.INSTANCE.isSessionCurrent(owner.sessionId, owner.pendingDiscoverId, owner.active)) {
            return;
        }
        owner.discoverServices(false, owner.pendingDiscoverId);
    }

    /**
     * Handler targets for the delayed retry and for the follow-up browse round; both recheck the
     * session inside discoverServices.
     */
    public static final void discoverServices$lambda$9$lambda$8(WifiP2pDnsSd owner, boolean browse, int session) {
        Intrinsics.checkNotNullParameter(owner, "this$0");
        owner.discoverServices(browse, session);
    }

    public static final void discoverServices$lambda$10(WifiP2pDnsSd owner, int session) {
        Intrinsics.checkNotNullParameter(owner, "this$0");
        owner.discoverServices(false, session);
    }

    // Handles a DNS-SD instance response: remembers the peer name and may ask for its TXT record.
    public static final void onDnsSdInstance(WifiP2pDnsSd owner, WifiP2pSession.ServiceDiscovery.Listener listener, String instanceName, String registrationType, WifiP2pDevice device) {
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(listener, "$listener");
        // A missing address becomes empty, which stores nothing and reports no service.
        String address = device.deviceAddress;
        if (address == null) {
            address = "";
        }
        Log.i("WifiP2pDnsSd", "dnsSd instance name=" + instanceName + " type=" + registrationType + " addr=" + address);
        String name = instanceName;
        owner.storeDeviceName(address, name);
        WifiP2pPolicy wifiP2pPolicy = WifiP2pPolicy.INSTANCE;
        // An instance response carries no TXT data, so the policy gets an empty map and false for
        // the TXT flag; it may accept the peer outright or ask for a TXT query.
        WifiP2pPolicy.Decision decision = wifiP2pPolicy.evaluate(owner.groupOwnerMode, registrationType, MapsKt.emptyMap(), false);
        if (owner.active && wifiP2pPolicy.needsTxtQuery(decision)) {
            owner.addTxtQuery(name, registrationType);
        }
        // Only an accepted decision with a known address is reported, with empty TXT data and a
        // name that falls back to empty.
        if (decision == WifiP2pPolicy.Decision.ACCEPT) {
            if (address.length() != 0) {
                if (name == null) {
                    name = "";
                }
                listener.onServiceFound(address, name, MapsKt.emptyMap());
            }
        }
    }

    public static final void onDnsSdTxtRecord(WifiP2pDnsSd owner, WifiP2pSession.ServiceDiscovery.Listener listener, String domain, Map<String, String> txtRecord, WifiP2pDevice device) {
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(listener, "$listener");
        WifiP2pPolicy wifiP2pPolicy = WifiP2pPolicy.INSTANCE;
        // TXT responses carry a full domain, so the service type is derived from it, and the
        // evaluation runs with the TXT flag set to true.
        String serviceType = wifiP2pPolicy.serviceTypeFromDomain(domain);
        if (txtRecord == null) {
            txtRecord = MapsKt.emptyMap();
        }
        String address = device.deviceAddress;
        if (address == null) {
            address = "";
        }
        Log.i("WifiP2pDnsSd", "dnsSd txt domain=" + domain + " txt=" + txtRecord + " addr=" + address);
        WifiP2pPolicy.Decision decision = wifiP2pPolicy.evaluate(owner.groupOwnerMode, serviceType, txtRecord, true);
        // A rejected peer is still passed on, but by address only; an accepted one gets a display
        // name resolved from the stored instance name, the device's own name and the domain. Other
        // decisions are dropped.
        if (decision == WifiP2pPolicy.Decision.REJECT) {
            if (address.length() > 0) {
                listener.onDeviceAddress(address);
            }
        } else if (decision == WifiP2pPolicy.Decision.ACCEPT) {
            if (address.length() != 0) {
                listener.onServiceFound(address, wifiP2pPolicy.resolveDisplayName(owner.lookupDeviceName(address), device.deviceName, domain), txtRecord);
            }
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }

    public interface DnsSdListener extends WifiP2pSession.ServiceDiscovery.Listener {

        /**
         * Forwards onDeviceAddress to the parent listener's default implementation.
         */
        public static final class DefaultImpls {
            public static void onDeviceAddress(@NotNull DnsSdListener listener, @NotNull String address) {
                Intrinsics.checkNotNullParameter(address, "address");
                WifiP2pSession.ServiceDiscovery.Listener.DefaultImpls.onDeviceAddress(listener, address);
            }
        }
    }

    public WifiP2pDnsSd(@NotNull WifiP2pManager manager, @NotNull WifiP2pManager.Channel channel) {
        Intrinsics.checkNotNullParameter(manager, "manager");
        Intrinsics.checkNotNullParameter(channel, "channel");
        this.manager = manager;
        this.channel = channel;
        this.handler = new Handler(Looper.getMainLooper());
        this.queriedServices = Collections.synchronizedSet(new LinkedHashSet<>());
        this.deviceNames = new HashMap<>();
        this.discoverRetryTask = () -> retryDiscover(this);
    }

    /**
     * Requests every _quickshare._tcp service; ServiceRequestListener receives the result and
     * starts discovery for this session.
     */
    public final void addDiscoveryRequest(int session) {
        WifiP2pDnsSdServiceRequest request = WifiP2pDnsSdServiceRequest.newInstance("_quickshare._tcp");
        WifiP2pManager p2pManager = this.manager;
        WifiP2pManager.Channel p2pChannel = this.channel;

        ServiceRequestListener serviceRequestListener = new ServiceRequestListener(session, this);
        p2pManager.addServiceRequest(p2pChannel, request, serviceRequestListener);
    }

    public final void startAdvertising(String name, boolean clearFirst) {

        // Bumping generation first makes the callbacks of any earlier registration ignore their
        // result. Example: generation 3 becomes 4, and an AdvertiseListener still holding 3
        // returns at its first check.
        this.generation++;
        this.retryCount = 0;

        int localgeneration = this.generation;
        // Marks the registration as pending, so advertiseName skips a repeated request for the
        // same name.
        this.advertised = true;

        if (!clearFirst) {
            registerLocalService(name, localgeneration);
        } else {
            // clearFirst removes the previously registered service first; registration proceeds
            // whether the clear succeeds or fails.
            manager.clearLocalServices(channel, new WifiP2pManager.ActionListener() {
                @Override
                public void onFailure(int reason) {
                    registerLocalService(name, localgeneration);
                }

                @Override
                public void onSuccess() {
                    registerLocalService(name, localgeneration);
                }
            });
        }
    }

    public final void setDnsSdListeners(WifiP2pSession.ServiceDiscovery.Listener listener) {
        // Once listeners are registered, later calls keep the first listener; stop resets the
        // flag.
        if (this.listenersRegistered) {
            return;
        }
        WifiP2pManager.DnsSdServiceResponseListener dnsSdInstanceResponseListener = (String instanceName, String registrationType, WifiP2pDevice device) -> onDnsSdInstance(this, listener, instanceName, registrationType, device);

        WifiP2pManager.DnsSdTxtRecordListener dnsSdTxtRecordListener = (String domain, Map<String, String> txtRecordMap, WifiP2pDevice device) -> onDnsSdTxtRecord(this, listener, domain, txtRecordMap, device);

        manager.setDnsSdResponseListeners(channel, dnsSdInstanceResponseListener, dnsSdTxtRecordListener);
        this.listenersRegistered = true;
    }

    public final void discoverServices(boolean browse, int session) {
        // Skipped for an old or inactive session, as WifiP2pPolicy judges it.
        if (!WifiP2pPolicy.INSTANCE.isSessionCurrent(this.sessionId, session, this.active)) {
            return;
        }
        manager.discoverServices(this.channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onFailure(int reason) {
                // The session may change while the call is in flight, so each result rechecks it.
                if (!WifiP2pPolicy.INSTANCE.isSessionCurrent(sessionId, session, active)) {
                    return;
                }
                Log.e("WifiP2pDnsSd", "discoverServices failed " + reason);
                // Retries after 500 ms while the policy accepts the failure reason and current
                // count; the next success resets the count.
                if (!WifiP2pPolicy.INSTANCE.shouldRetryDiscover(reason, discoverRetryCount)) {
                    return;
                }
                discoverRetryCount = discoverRetryCount + 1;

                handler.postDelayed(() -> discoverServices$lambda$9$lambda$8(WifiP2pDnsSd.this, browse, session), 500L);
            }

            @Override
            public void onSuccess() {
                if (!WifiP2pPolicy.INSTANCE.isSessionCurrent(sessionId, session, active)) {
                    return;
                }
                Log.i("WifiP2pDnsSd", "discoverServices _quickshare._tcp");
                discoverRetryCount = 0;
                // Periodic mode queues the next round through scheduleDiscover, which keeps at
                // most one round pending.
                if (WifiP2pPolicy.INSTANCE.isPeriodicDiscoverEnabled()) {
                    scheduleDiscover(session);
                }
                // Only a browse start triggers the extra round, once per session: browseScheduled
                // stays true until start or resetThen clears it, and the follow-up runs 1000 ms
                // later with browse false, so it cannot chain again.
                if (!browse || browseScheduled) {
                    return;
                }
                if (!WifiP2pPolicy.INSTANCE.shouldRediscoverAfterStart(groupOwnerMode)) {
                    return;
                }
                browseScheduled = true;
                handler.postDelayed(() -> discoverServices$lambda$10(WifiP2pDnsSd.this, session), 1000L);
            }
        });
    }

    public final void registerLocalService(String name, int advertiseGeneration) {
        // Drops a registration from an older generation, including queued clear callbacks of a
        // superseded startAdvertising.
        if (advertiseGeneration != this.generation) {
            return;
        }
        WifiP2pPolicy wifiP2pPolicy = WifiP2pPolicy.INSTANCE;
        // The requested name changed after startAdvertising: the pending flag is cleared and the
        // current name, if any, is advertised instead, which bumps the generation again; a null or
        // empty name ends here.
        if (!Intrinsics.areEqual(this.deviceName, name)) {
            this.advertised = false;
            String currentName = this.deviceName;
            if (currentName == null || currentName.length() == 0) {
                return;
            }
            advertiseName(currentName);
            return;
        }
        // The instance name and TXT record both come from WifiP2pPolicy for this name;
        // AdvertiseListener carries the generation and name to check when the result arrives.
        WifiP2pDnsSdServiceInfo serviceInfo = WifiP2pDnsSdServiceInfo.newInstance(wifiP2pPolicy.instanceName(name), "_quickshare._tcp", wifiP2pPolicy.txtRecord(name));

        manager.addLocalService(this.channel, serviceInfo, new AdvertiseListener(advertiseGeneration, this, name));
    }

    public final void storeDeviceName(String address, String name) {
        String trimmed;
        // Null or blank names, empty addresses and names that PeerNameFilter ignores are not
        // stored; a later name for the same address replaces the earlier one.
        if (name != null) {
            trimmed = StringsKt.trim(name).toString();
        } else {
            trimmed = null;
        }
        if (trimmed == null) {
            trimmed = "";
        }
        String peerName = trimmed;
        if (address.length() == 0 || peerName.length() == 0) {
            return;
        }
        if (PeerNameFilter.INSTANCE.isIgnored(peerName)) {
            return;
        }
        synchronized (this.deviceNames) {
            this.deviceNames.put(address, peerName);
            Unit unit = Unit.INSTANCE;
        }
    }

    /**
     * Returns an empty string for an unknown address, never null.
     */
    public final String lookupDeviceName(String address) {
        String name;
        synchronized (this.deviceNames) {
            name = this.deviceNames.get(address);
            if (name == null) {
                name = "";
            }
        }
        return name;
    }

    public final void addTxtQuery(String instanceName, String registrationType) {
        // TXT queries are sent only during an active session, and gen captures that session for
        // the callbacks.
        if (!this.active) {
            return;
        }
        final int gen = this.sessionId;
        WifiP2pPolicy wifiP2pPolicy = WifiP2pPolicy.INSTANCE;
        final WifiP2pPolicy.ServiceRecord record = wifiP2pPolicy.parseServiceRecord(instanceName, registrationType);
        if (record == null) {
            return;
        }
        final String key = wifiP2pPolicy.recordKey(record);
        // Set.add returns false for a key already queried this session, so each record is
        // requested at most once.
        if (!this.queriedServices.add(key)) {
            return;
        }
        WifiP2pDnsSdServiceRequest request = WifiP2pDnsSdServiceRequest.newInstance(
                record.getInstanceName(),
                record.getServiceType()
        );
        manager.addServiceRequest(this.channel, request,
            new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    // A stale session ignores the success; otherwise
                    // ConditionEvaluator.alwaysFalse on enabled and extraQueryCount decides
                    // whether a discovery restart without browse follows, and each restart is
                    // counted in extraQueryCount.
                    if (!WifiP2pPolicy.INSTANCE.isSessionCurrent(sessionId, gen, active)) {
                        return;
                    }
                    Log.i("WifiP2pDnsSd", "dnsSd txt query name=" + record.getInstanceName() + " type=" + record.getServiceType());
                    if (!ConditionEvaluator.INSTANCE.alwaysFalse(enabled, extraQueryCount)) {
                        Log.i("WifiP2pDnsSd", "skip extra txt discover");

                    } else {
                        extraQueryCount = extraQueryCount + 1;
                        restartDiscovery(WifiP2pDnsSd.this, false, gen);
                    }
                }

                @Override
                public void onFailure(int reason) {
                    // Removing the key lets a later instance response query the same record again,
                    // but only within the same session; a new session has already cleared the set.
                    if (gen == sessionId) {
                        queriedServices.remove(key);
                    }
                    Log.e("WifiP2pDnsSd", "addServiceRequest txt failed " + reason);
                }
            });
    }

    @Override
    public void start(boolean groupOwner, @NotNull WifiP2pSession.ServiceDiscovery.Listener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // groupOwnerMode is stored before the policy check, so it is updated even when browsing is
        // disabled.
        this.groupOwnerMode = groupOwner;
        if (!WifiP2pPolicy.INSTANCE.isBrowseEnabled()) {
            return;
        }
        // Per-session state is reset and sessionId bumped before anything is queued; removing all
        // handler messages cancels the old session's pending rounds and retries, as well as any
        // advertise retries.
        this.queriedServices.clear();
        synchronized (this.deviceNames) {
            this.deviceNames.clear();
            Unit unit = Unit.INSTANCE;
        }
        this.browseScheduled = false;
        this.started = false;
        this.extraQueryCount = 0;
        this.discoverRetryCount = 0;
        int nextSession = this.sessionId + 1;
        this.sessionId = nextSession;
        this.handler.removeCallbacksAndMessages(null);
        setDnsSdListeners(listener);
        // ClearRequestsListener adds the new discovery request on success or failure, carrying
        // nextSession.
        manager.clearServiceRequests(channel, new ClearRequestsListener(nextSession, this));
    }

    public final void scheduleDiscover(int session) {
        if (!ConditionEvaluator.INSTANCE.isNotActive(this.enabled)) {
            return;
        }
        // started keeps at most one discoverRetryTask queued; it is cleared when the task runs or
        // is cancelled.
        if (this.started) {
            return;
        }
        if (!WifiP2pPolicy.INSTANCE.isSessionCurrent(this.sessionId, session, this.active)) {
            return;
        }
        this.started = true;
        this.pendingDiscoverId = session;
        // The delay comes from the policy and depends on groupOwnerMode.
        this.handler.postDelayed(this.discoverRetryTask, WifiP2pPolicy.INSTANCE.discoverDelayMs(this.groupOwnerMode));
    }

    @Override
    public void onEnabledChanged(boolean isEnabled) {
        // extraQueryCount restarts only on a real change of the flag; when
        // ConditionEvaluator.isNotActive rejects the new value, only the queued discovery round is
        // cancelled.
        if (this.enabled != isEnabled) {
            this.extraQueryCount = 0;
        }
        this.enabled = isEnabled;
        if (!ConditionEvaluator.INSTANCE.isNotActive(isEnabled)) {
            this.started = false;
            this.handler.removeCallbacks(this.discoverRetryTask);
        }
    }

    @Override
    public void resetThen(@NotNull Function0<Unit> after) {
        Intrinsics.checkNotNullParameter(after, "after");
        // Bumping sessionId and clearing active first makes every in-flight browse callback a
        // no-op; after runs once the request clear finishes, whether it succeeded or not.
        this.sessionId++;
        this.active = false;
        this.browseScheduled = false;
        this.started = false;
        this.extraQueryCount = 0;
        this.queriedServices.clear();
        synchronized (this.deviceNames) {
            this.deviceNames.clear();
            Unit unit = Unit.INSTANCE;
        }
        this.handler.removeCallbacksAndMessages(null);
        this.manager.clearServiceRequests(this.channel, new ClearBrowseListener(after));
    }

    @Override
    public void stopAdvertising() {
        // Clears the name and bumps generation, so any pending registration, retry or success
        // callback leaves the state alone; the clear result is only logged.
        this.advertising = false;
        this.advertised = false;
        this.deviceName = null;
        this.generation++;
        this.retryCount = 0;
        this.manager.clearLocalServices(this.channel, new ClearAdvertiseListener());
    }

    @Override
    public void advertiseName(@NotNull String name) {
        Intrinsics.checkNotNullParameter(name, "deviceName");
        if (!WifiP2pPolicy.INSTANCE.isAdvertiseEnabled()) {
            return;
        }
        final String trimmed = StringsKt.trim(name).toString();
        if (trimmed.length() == 0) {
            return;
        }
        // The same name is skipped while it is registered or pending; otherwise the name is stored
        // before startAdvertising, because registerLocalService compares against it.
        if (Intrinsics.areEqual(this.deviceName, trimmed)) {
            if (this.advertising || this.advertised) {
                return;
            }
        }
        this.deviceName = trimmed;
        // An already registered service is cleared before the new one is added. Example: while
        // advertising "A", advertiseName(" B ") stores "B", clears advertising and calls
        // startAdvertising("B", true).
        if (this.advertising) {
            this.advertising = false;
            startAdvertising(trimmed, true);
        } else {
            startAdvertising(trimmed, false);
        }
    }

    @Override
    public void refreshDiscovery() {
        // Runs one discovery round for the current session, without the browse follow-up.
        if (!this.active) {
            return;
        }
        discoverServices(false, this.sessionId);
    }

    @Override
    public void forceAdvertise(@NotNull String name) {
        Intrinsics.checkNotNullParameter(name, "deviceName");
        if (!WifiP2pPolicy.INSTANCE.isAdvertiseEnabled()) {
            return;
        }
        final String trimmed = StringsKt.trim(name).toString();
        if (trimmed.length() == 0) {
            return;
        }
        // Unlike advertiseName, this skips only a pending registration of the same name; a name
        // already advertising is cleared and registered again.
        if (this.advertised && Intrinsics.areEqual(this.deviceName, trimmed)) {
            return;
        }
        this.deviceName = trimmed;
        this.advertising = false;
        startAdvertising(trimmed, true);
    }

    @Override
    public void requestDiscovery() {
        if (!this.active) {
            return;
        }
        // Queues a delayed round through scheduleDiscover, which ignores the call if a round is
        // already queued.
        scheduleDiscover(this.sessionId);
    }

    @Override
    public void setReadyCallback(@Nullable Function0<Unit> callback) {
        this.readyCallback = callback;
        // Runs at once when already advertising; AdvertiseListener also runs it after each success
        // whose name still matches, so it can run more than once.
        if (callback != null && this.advertising) {
            callback.invoke();
        }
    }

    @Override
    public void cancelScheduledDiscover() {
        this.started = false;
        // Removes every message on the handler, not only discoverRetryTask.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void resetSilently() {
        resetThen(NoOpAction.INSTANCE);
    }

    @Override
    public void stop() {
        WifiP2pPolicy wifiP2pPolicy = WifiP2pPolicy.INSTANCE;
        // The policy decides which parts are torn down; listenersRegistered is cleared regardless,
        // so the next start sets the response listeners again.
        if (wifiP2pPolicy.clearAdvertiseOnStop()) {
            stopAdvertising();
        }
        if (wifiP2pPolicy.clearBrowseOnStop()) {
            resetSilently();
        }
        this.listenersRegistered = false;
    }

    @Override
    public void startDiscoveryOnly(@NotNull WifiP2pSession.ServiceDiscovery.Listener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        start(false, listener);
    }

    /**
     * Static accessors through which the listener classes in this package read and update this
     * object's volatile state.
     */
    public static final boolean getEnabled(WifiP2pDnsSd owner) {
        return owner.enabled;
    }

    public static final String getDeviceName(WifiP2pDnsSd owner) {
        return owner.deviceName;
    }

    public static final boolean getBrowseScheduled(WifiP2pDnsSd owner) {
        return owner.browseScheduled;
    }

    public static final int getExtraQueryCount(WifiP2pDnsSd owner) {
        return owner.extraQueryCount;
    }

    public static final Set getQueriedServices(WifiP2pDnsSd owner) {
        return owner.queriedServices;
    }

    public static final void registerLocalServiceFor(WifiP2pDnsSd owner, String name, int advertiseGeneration) {
        owner.registerLocalService(name, advertiseGeneration);
    }

    public static final void scheduleDiscoverFor(WifiP2pDnsSd owner, int session) {
        owner.scheduleDiscover(session);
    }

    public static final void setRetryCount(WifiP2pDnsSd owner, int retryCount) {
        owner.retryCount = retryCount;
    }

    public static final void setAdvertised(WifiP2pDnsSd owner, boolean advertised) {
        owner.advertised = advertised;
    }

    public static final void setAdvertising(WifiP2pDnsSd owner, boolean advertising) {
        owner.advertising = advertising;
    }

    public static final void setActive(WifiP2pDnsSd owner, boolean active) {
        owner.active = active;
    }

    public static final void setDiscoverRetryCount(WifiP2pDnsSd owner, int discoverRetryCount) {
        owner.discoverRetryCount = discoverRetryCount;
    }

    public static final void setDeviceName(WifiP2pDnsSd owner, String deviceName) {
        owner.deviceName = deviceName;
    }

    public static final void setBrowseScheduled(WifiP2pDnsSd owner, boolean browseScheduled) {
        owner.browseScheduled = browseScheduled;
    }

    public static final void setExtraQueryCount(WifiP2pDnsSd owner, int extraQueryCount) {
        owner.extraQueryCount = extraQueryCount;
    }

    /**
     * reAddDiscoveryRequest and restartDiscovery forward to addDiscoveryRequest and
     * discoverServices with the given session.
     */
    public static final void reAddDiscoveryRequest(WifiP2pDnsSd owner, int session) {
        owner.addDiscoveryRequest(session);
    }

    public static final void restartDiscovery(WifiP2pDnsSd owner, boolean browse, int session) {
        owner.discoverServices(browse, session);
    }

    public static final int getRetryCount(WifiP2pDnsSd owner) {
        return owner.retryCount;
    }

    public static final int getGeneration(WifiP2pDnsSd owner) {
        return owner.generation;
    }

    public static final int getSessionId(WifiP2pDnsSd owner) {
        return owner.sessionId;
    }

    public static final boolean getActive(WifiP2pDnsSd owner) {
        return owner.active;
    }

    public static final boolean getGroupOwnerMode(WifiP2pDnsSd owner) {
        return owner.groupOwnerMode;
    }

    public static final int getDiscoverRetryCount(WifiP2pDnsSd owner) {
        return owner.discoverRetryCount;
    }

    public static final Handler getHandler(WifiP2pDnsSd owner) {
        return owner.handler;
    }

    public static final Function0<Unit> getReadyCallback(WifiP2pDnsSd owner) {
        return owner.readyCallback;
    }
}
