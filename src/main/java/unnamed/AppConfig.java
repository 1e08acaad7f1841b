package unnamed;

import android.content.Context;
import android.provider.Settings;

/**
 * Process-wide sharing configuration. The application hands it its context at start; the box
 * links and the share engine read and update the rest.
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    /**
     * When the last frame came from the box on the control link; the heartbeat watches it.
     */
    public static long lastReceiveTime;

    private Context context;
    private boolean enabled;
    private int frameRate = 20;
    private int iFrameInterval = 1;
    private int profile;
    private int bitrate = 4000000;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * How the phone reaches the box: 1 over the network (TCP), 2 through local sockets of a wired
     * mirror, 3 through a USB transmitter. This app shares over the network.
     */
    public int getConnectionType() {
        return 1;
    }

    /**
     * Local socket names of the wired mirror (connection type 2): mirror, control, audio, video.
     */
    public String[] getConnectParams() {
        return new String[]{"wired_mirror", "wired_mirror_control", "wired_audio", "wired_mirror_video"};
    }

    /**
     * Called before the wired mirror's local sockets are used; a network connection has nothing
     * to prepare.
     */
    public void prepareWiredMirror() {
    }

    /**
     * The id the phone gives itself in requests to the box.
     */
    public String getDeviceId() {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getIFrameInterval() {
        return iFrameInterval;
    }

    public void setIFrameInterval(int iFrameInterval) {
        this.iFrameInterval = iFrameInterval;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }
}
