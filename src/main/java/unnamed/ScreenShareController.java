/*
 * Routes screen-share messages from the default EventBus to one listener and keeps the last
 * configuration the receiver sent. start stores the listener and registers this object, and stop
 * undoes both, so callbacks only happen between those calls. Each message type maps to one
 * listener callback. Some types also reset or overwrite the configuration fields, write settings
 * into AppConfig, or pass playback state, overlay size or a command result to the second
 * controller. Message 22 is the longest path: it compares the received bytes with the stored ones,
 * then picks frame rate, quality and bitrate from the bytes, from preferences, from fixed values,
 * or from calculateBufferSize.
 */
package unnamed;

import android.content.Context;

import com.rennovex.andisplay.android.utils.PrefUtils;
import com.rennovex.andisplay.android.utils.SystemUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScreenShareController {

    /**
     * Set by start and cleared by stop. Every callback is behind a null check, so while it is null
     * the events are dropped, but cases 1, 2 and 22 still update fields and AppConfig, and case 29
     * still configures the overlay.
     */
    public ShareListener listener;

    /**
     * Last applied configuration. Message 22 compares incoming bytes against these four fields,
     * and messages 1 and 2 and the phone's own stop (resetSettings) reset them to the defaults
     * for the device type.
     */
    public int frameRate = 25;
    public int quality = 5;
    public int mode = 1;
    public int bitrateLevel = 40;
    /**
     * Only calculateBufferSize reads these three. Case 22 sets fps to the chosen frame rate right
     * before calling it.
     */
    public int screenWidth = 1920;
    public int screenHeight = 1080;
    public int fps = 20;

    /**
     * Receives the playback state for message 12, the overlay size for message 29 and the command
     * result for message 22.
     */
    public ScreenShareController2 controller;
    public Context context;

    public ScreenShareController(Context context, ScreenShareController2 controller) {
        this.controller = controller;
        this.context = context;
    }

    /** The phone's own stop: the next share's answer is not taken for the last one's. */
    public void resetSettings() {
        // Width, height and fps are left as they are. Device type 23 gets mode 10 and bitrate
        // level 30, and every other type gets 1 and 40.
        boolean type23 = AppConfig.getInstance().getDeviceType() == 23;
        frameRate = 25;
        quality = 5;
        mode = type23 ? 10 : 1;
        bitrateLevel = type23 ? 30 : 40;
    }

    /**
     * Full-HD or larger areas pick by fps: below 20 gives 3 MiB, 20 to 29 gives 4 MiB, 30 to 59
     * gives 8 MiB, and 60 or more gives 4 MiB again. Smaller areas always give 4 MiB. For example,
     * 1920x1080 at fps 30 returns 8388608.
     */
    public final int calculateBufferSize() {
        return screenWidth * screenHeight >= 1920 * 1080 ?
                (fps >= 20 ?
                        (fps >= 30 && fps < 60 ?
                                (8 * 1024 * 1024) :
                                (4 * 1024 * 1024)) :
                        (3 * 1024 * 1024))
                : (4 * 1024 * 1024);
    }

    public void start(ShareListener test) {
        listener = test;
        // The isRegistered check is needed because EventBus throws when an already registered
        // subscriber registers again, so start can be called repeatedly.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void stop() {
        // The listener is cleared before unregistering, so the null checks in the handler drop any
        // event delivered in between.
        listener = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Only onEventMainThread calls these, on the main thread. onSwitchResult gets -1 for message
     * 44 and 0 or 1 for message 45. onStatusChanged gets 1 for 12, 2 for 28 and 0 for 33.
     */
    public interface ShareListener {
        void onConnected();

        void onStopRequested();

        void onFinish();

        void onModeNormal();

        void onModeHigh();

        void onModeAlt();

        void onModeSpecial();

        void onSwitchResult(int result);

        void onReset();

        void onPause();

        void onResume();

        void onCancel();

        void onHandshake();

        void onStatusChanged(int status);

        void onStarted();

        void onDataReceived(byte[] data);

        void onConfigReceived(byte[] data);

        void onDeviceChanged(int deviceType);

        void onLevelChanged(int level);

        void onFrameRateUpdated(byte[] data);

        void onRefresh();
    }

    /**
     * Delivered on the main thread, so the fields are only touched there. data and extra are cast
     * to the type each case expects. A payload of another type throws ClassCastException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage message) {
        // Types not listed fall to default and are ignored.
        switch (message.type) {
            case 20:
                byte[] shareData = (byte[]) message.data;
                if (listener != null) {
                    listener.onDataReceived(shareData);
                }
                break;
            case 21:
                if (listener != null) {
                    listener.onStarted();
                }
                break;
            case 23:
                // The cast unboxes an Integer, so null data throws NullPointerException here even
                // when no listener is set.
                int level = (int) message.data;
                if (listener != null) {
                    listener.onLevelChanged(level);
                }
                break;
            case 109:
                if (listener != null) {
                    listener.onConnected();
                }
                break;
            case 42:
                if (listener != null) {
                    listener.onModeAlt();
                }
                break;
            case 1:
                // The defaults are restored before the listener hears of the mode change, so it
                // reads the reset values.
                if (AppConfig.getInstance().getDeviceType() == 23) {
                    frameRate = 25;
                    quality = 5;
                    mode = 10;
                    bitrateLevel = 30;
                } else {
                    frameRate = 25;
                    quality = 5;
                    mode = 1;
                    bitrateLevel = 40;
                }
                if (listener != null) {
                    listener.onModeHigh();
                }
                break;
            case 2:
                if (AppConfig.getInstance().getDeviceType() == 23) {
                    frameRate = 25;
                    quality = 5;
                    mode = 10;
                    bitrateLevel = 30;
                } else {
                    frameRate = 25;
                    quality = 5;
                    mode = 1;
                    bitrateLevel = 40;
                }
                if (listener != null) {
                    listener.onModeNormal();
                }
                break;
            case 3:
                if (listener != null) {
                    listener.onResume();
                }
                break;
            case 4:
                if (listener != null) {
                    listener.onPause();
                }
                break;
            case 5:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case 6:
                if (listener != null) {
                    listener.onModeSpecial();
                }
                break;
            case 10:
                if (listener != null) {
                    listener.onHandshake();
                }
                break;
            case 11:
                if (listener != null) {
                    listener.onStopRequested();
                }
                break;
            case 108:
                if (listener != null) {
                    listener.onFinish();
                }
                break;
            case 32:
                ((Integer) message.data).intValue();
                break;
            case 41:
                if (listener != null) {
                    listener.onReset();
                }
                break;
            case 43:
                byte[] configData = (byte[]) message.data;
                if (listener != null) {
                    listener.onConfigReceived(configData);
                }
                break;
            case 44:
                if (this.listener != null) {
                    listener.onSwitchResult(-1);
                }
                break;
            case 45:
                // Only the bytes 0 and 1 reach the listener. Any other value is ignored without a
                // callback.
                byte byteValue = (Byte) message.data;
                if (byteValue == 0 && this.listener != null) {
                    this.listener.onSwitchResult(0);
                }
                if (byteValue == 1 && this.listener != null) {
                    this.listener.onSwitchResult(1);
                }
                break;
            case 46:
                if (listener != null) {
                    listener.onRefresh();
                }
                break;
            case 12:
                if (listener != null) {
                    listener.onStatusChanged(1);
                    // The playback state is set only while a listener exists.
                    controller.setPlaybackState(CastState.MIRRORBACK);
                }
                break;
            case 28:
                if (listener != null) {
                    listener.onStatusChanged(2);
                }
                break;
            case 33:
                if (this.listener != null) {
                    listener.onStatusChanged(0);
                }
                break;
            case 30:
                // The payload needs at least two bytes, because the first two are read for the log
                // text.
                byte[] data1 = (byte[]) message.data;
                // the log text is built but never written out
                new StringBuilder()
                        .append("COMMAND_REQUEST_UPDATE_FRAMERATE:val1:")
                        .append(data1[0]).append(",val2:").append(data1[1]);
                if (this.listener != null) {
                    listener.onFrameRateUpdated(data1);
                }
                break;
            case 29:
                // The payload needs at least three bytes: byte 0 is the mode stored in AppConfig,
                // and bytes 1 and 2 are the overlay values.
                byte[] ds = (byte[]) message.data;
                if (this.listener != null) {
                    AppConfig.getInstance().setMode(ds[0]);
                    this.listener.onDeviceChanged(ds[0]);
                }
                // the log text is built but never written out
                new StringBuilder()
                        .append("COMMAND_REQUEST_GET_RECEIVER_INFO:val1:")
                        .append(ds[1]).append(",val2:").append(ds[2]);
                // The overlay is configured even without a listener, but only when both values are
                // nonzero. For example, bytes {x, 0, 5} skip it.
                if (ds[1] != 0 && ds[2] != 0) {
                    controller.configureOverlay(true, ds[1], ds[2]);
                }
                break;
            case 22:
                // extra carries the configuration bytes and data a status. Null data is treated as
                // normal mode.
                byte[] data = (byte[]) message.extra;
                // Non-null data needs at least four bytes, and five when data is 10, because
                // data[4] is read.
                if (data == null) {
                    if (listener != null) {
                        listener.onModeNormal();
                    }
                    break;
                }
                // an unchanged configuration resets the defaults and stops here
                if (data[0] == frameRate && data[1] == quality
                        && data[2] == mode && data[3] == bitrateLevel) {
                    if (AppConfig.getInstance().getDeviceType() == 23) {
                        frameRate = 25;
                        quality = 5;
                        mode = 10;
                        bitrateLevel = 30;
                        break;
                    }
                    frameRate = 25;
                    quality = 5;
                    mode = 1;
                    bitrateLevel = 40;
                    break;
                }
                // The fields take signed bytes, so a value above 127 is stored as negative. The
                // equality test above still matches it next time, because both sides come from
                // bytes.
                frameRate = data[0];
                quality = data[1];
                mode = data[2];
                bitrateLevel = data[3];
                // Share screen modes 1 and 4 take the fixed-value branch below. Every other mode
                // uses the received bytes.
                if (PrefUtils.getShareScreenMode() != 1 && PrefUtils.getShareScreenMode() != 4) {
                    // message.data must be a non-null Integer. Only the value 10 applies the
                    // configuration, and any other value is just forwarded as the result.
                    int status3 = (int) message.data;
                    if (status3 == 10) {
                        data = (byte[]) message.extra;
                        byte rawFrameRate = data[0];
                        byte rawQuality = data[1];
                        byte rawMode = data[2];
                        byte rawBitrate = data[3];
                        byte rawExtra = data[4];
                        int framerate = PrefUtils.getFrameRate();
                        // A zero or negative byte falls back to the stored preference. For
                        // example, data[0] = 0 with preference 30 gives 30.
                        framerate = data[0] > 0 ? data[0] : framerate;
                        AppConfig.getInstance().setFrameRate(framerate);
                        AppConfig.getInstance().setQuality(data[1]);
                        // The bitrate level is always 1 on this path, whatever data[2] holds.
                        AppConfig.getInstance().setBitrateLevel(1);
                        if (data[3] > 0) {
                            // For example, data[3] = 40 gives 40 * 81920 = 3276800. Because the
                            // byte is signed, at most 127 * 81920 = 10403840 is possible, and
                            // negative bytes take the else branch.
                            AppConfig.getInstance().setBitrate(data[3] * 160 * 512);
                        } else {
                            fps = framerate;
                            // fps must be set first, because calculateBufferSize reads it. For
                            // example, a 1920x1080 screen at frame rate 25 gives 4194304.
                            AppConfig.getInstance().setBitrate(calculateBufferSize());
                        }
                        if (listener != null) {
                            listener.onConfigReceived(data);
                        }
                    }
                    if (this.listener != null) {
                        // Status 10 is reported as 1, and every other status is passed on
                        // unchanged. The result is sent only when a listener exists.
                        int result = status3 != 10 ? status3 : 1;
                        controller.onCommandResult(result);
                    }
                } else {
                    // In share screen modes 1 and 4, the received bytes are replaced by fixed
                    // values chosen from the device type alone.
                    int status4 = (int) message.data;
                    if (status4 == 10) {
                        data = (byte[]) message.extra;
                        byte rawFrameRate = data[0];
                        byte rawQuality = data[1];
                        byte rawMode = data[2];
                        byte rawBitrate = data[3];
                        byte rawExtra = data[4];
                        // Device types 2 and 3 take the else branch. Types other than 23 end up
                        // with the same values as 2 and 3.
                        if (AppConfig.getInstance().getDeviceType() != 2 && AppConfig.getInstance().getDeviceType() != 3) {
                                // Both outcomes of the model check write frame rate 25, quality 5,
                                // mode 10 and bitrate 30 into data, and set bitrate level 10 and
                                // bitrate 0x2dc600 in AppConfig.
                                if (AppConfig.getInstance().getDeviceType() == 23) {
                                    SystemUtil.getSystemModel();
                                    if (SystemUtil.getSystemModel().equals("NTN-AN20")) {
                                        // data is the same array as message.extra, so the event's
                                        // own bytes are overwritten. The fields set above keep the
                                        // received values, not these.
                                        data[0] = 0x19;
                                        data[1] = 0x05;
                                        data[2] = 10;
                                        data[3] = 30;
                                        rawFrameRate = data[0];
                                        rawQuality = data[1];
                                        rawMode = data[2];
                                        rawBitrate = data[3];
                                        rawExtra = data[4];
                                        AppConfig.getInstance().setFrameRate(0x19);
                                        AppConfig.getInstance().setQuality(0x05);
                                        AppConfig.getInstance().setBitrateLevel(10);
                                        // 0x2dc600 is 3000000.
                                        AppConfig.getInstance().setBitrate(0x2dc600);
                                    }
                                    else {
                                        data[0] = 0x19;
                                        data[1] = 0x05;
                                        data[2] = 10;
                                        data[3] = 30;
                                        rawFrameRate = data[0];
                                        rawQuality = data[1];
                                        rawMode = data[2];
                                        rawBitrate = data[3];
                                        rawExtra = data[4];
                                        AppConfig.getInstance().setFrameRate(0x19);
                                        AppConfig.getInstance().setQuality(0x05);
                                        AppConfig.getInstance().setBitrateLevel(10);
                                        AppConfig.getInstance().setBitrate(0x2dc600);
                                    }

                                } else {
                                    // Both outcomes of this model check write 25, 5, 1 and 70 into
                                    // data, and set bitrate level 1 and bitrate 0x6acfc0.
                                    SystemUtil.getSystemModel();
                                    if (SystemUtil.getSystemModel().equals("NTN-AN20")) {
                                        data[0] = 0x19;
                                        data[1] = 0x05;
                                        data[2] = 0x01;
                                        data[3] = 0x46;
                                        rawFrameRate = data[0];
                                        rawQuality = data[1];
                                        rawMode = data[2];
                                        rawBitrate = data[3];
                                        rawExtra = data[4];
                                        AppConfig.getInstance().setFrameRate(0x19);
                                        AppConfig.getInstance().setQuality(0x05);
                                        AppConfig.getInstance().setBitrateLevel(0x01);
                                        AppConfig.getInstance().setBitrate(0x6acfc0);
                                    }
                                    else {
                                        data[0] = 0x19;
                                        data[1] = 0x05;
                                        data[2] = 0x01;
                                        data[3] = 0x46;
                                        rawFrameRate = data[0];
                                        rawQuality = data[1];
                                        rawMode = data[2];
                                        rawBitrate = data[3];
                                        rawExtra = data[4];
                                        AppConfig.getInstance().setFrameRate(0x19);
                                        AppConfig.getInstance().setQuality(0x05);
                                        AppConfig.getInstance().setBitrateLevel(0x01);
                                        AppConfig.getInstance().setBitrate(0x6acfc0);
                                    }
                                }
                        } else {
                            // Same fixed values as the other non-23 paths: 25, 5, 1 and 70 written
                            // into data, and bitrate 0x6acfc0, which is 7000000.
                            data[0] = 0x19;
                            data[1] = 0x05;
                            data[2] = 0x01;
                            data[3] = 0x46;
                            rawFrameRate = data[0];
                            rawQuality = data[1];
                            rawMode = data[2];
                            rawBitrate = data[3];
                            rawExtra = data[4];
                            AppConfig.getInstance().setFrameRate(0x19);
                            AppConfig.getInstance().setQuality(0x05);
                            AppConfig.getInstance().setBitrateLevel(0x01);
                            AppConfig.getInstance().setBitrate(0x6acfc0);
                        }
                        if (listener != null) {
                            // The listener gets the overwritten array, not the bytes the receiver
                            // sent.
                            listener.onConfigReceived(data);
                        }
                    }
                    if (this.listener != null) {
                        int result = status4 != 10 ? status4 : 1;
                        // Status 10 is reported as 1, as in the other branch. The result is sent
                        // even when status 10 is absent, but only with a listener set.
                        controller.onCommandResult(result);
                    }
                }
                break;
            default:
                break;
        }
    }
}
