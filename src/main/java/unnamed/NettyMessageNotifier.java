package unnamed;

import android.os.Handler;

/**
 * Hands the play-control client's connection state messages (code and text) to the Handler a
 * screen registered, on that Handler's thread.
 */
public final class NettyMessageNotifier {
    private static final NettyMessageNotifier INSTANCE = new NettyMessageNotifier();

    private volatile Handler handler;

    private NettyMessageNotifier() {
    }

    public static NettyMessageNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the Handler that receives the messages; null stops delivery.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Sends a Message with what = code and obj = text. Dropped while no Handler is set.
     */
    public void sendMessage(int code, String text) {
        Handler target = handler;
        if (target != null) {
            target.obtainMessage(code, text).sendToTarget();
        }
    }
}
