package unnamed;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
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
    private int receiverType;
    private int quality;
    private int bitrateLevel;
    private int resolutionMode;
    private int features;
    private MediaProjection mediaProjection;
    private MediaProjectionManager projectionManager;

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

    /**
     * The receiver type the box reports in its receiver info (byte 0, event 29; see
     * AnDisplayConstants.RECEIVER_TYPE_*). 0 until a box has reported.
     */
    public void setMode(int receiverType) {
        this.receiverType = receiverType;
    }

    public int getReceiverType() {
        return receiverType;
    }

    /**
     * The same value as getReceiverType: the receiver model decides the bitrate tables.
     */
    public int getReceiverModel() {
        return receiverType;
    }

    /**
     * The same value as getReceiverType: the box is the device the phone shares to.
     */
    public int getDeviceType() {
        return receiverType;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setBitrateLevel(int bitrateLevel) {
        this.bitrateLevel = bitrateLevel;
    }

    /**
     * The highest bitrate network adaptation may choose: the one agreed with the box
     * (setBitrate). Adaptation changes the encoder only, never this value.
     */
    public int getMaxBitrate() {
        return bitrate;
    }

    /**
     * 0 lets the solution-mode preference decide the encoded size; 3, 4 and 5 force 480p, 720p
     * and 1080p.
     */
    public int getResolutionMode() {
        return resolutionMode;
    }

    public void setResolutionMode(int resolutionMode) {
        this.resolutionMode = resolutionMode;
    }

    /**
     * How the stream reaches the box, as getConnectionType. Mode 3 (USB transmitter) has no IP
     * link to measure, so it turns bitrate adaptation off.
     */
    public int getCastMode() {
        return getConnectionType();
    }

    /**
     * The feature byte the box answers to CHECK_FUNCTIONS (event 20, byte 0): 0x01 mirror,
     * 0x02 snapshot, 0x10 no full-height support.
     */
    public void setFeatures(int features) {
        this.features = features;
    }

    /**
     * Whether the box can show a picture that fills its height (feature bit 0x10 clear).
     */
    public boolean isFillHeightAllowed() {
        return (features & 0x10) == 0;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public void setMediaProjectionManager(MediaProjectionManager projectionManager) {
        this.projectionManager = projectionManager;
    }

    /**
     * The one the share service handed in, else the system's.
     */
    public MediaProjectionManager getProjectionManager() {
        if (projectionManager == null && context != null) {
            projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        return projectionManager;
    }
}
