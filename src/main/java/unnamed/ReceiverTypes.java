package unnamed;

import com.rennovex.andisplay.android.utils.AnDisplayConstants;

/**
 * Groups of the receiver types a box reports in its receiver info (byte 0, see
 * AnDisplayConstants.RECEIVER_TYPE_*).
 */
public class ReceiverTypes {

    /**
     * The SDK receivers (10 and 11) only pass the stream on to the app that embeds them: they take
     * no mirroring, remote or media requests, and what to show while the phone is locked or
     * private is up to that app, so they always get the real frames.
     */
    public static boolean isPassThrough(int receiverType) {
        return receiverType == AnDisplayConstants.RECEIVER_TYPE_SDK_NORMAL
                || receiverType == AnDisplayConstants.RECEIVER_TYPE_SDK_ALIOS;
    }
}
