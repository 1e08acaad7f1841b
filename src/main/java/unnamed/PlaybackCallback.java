/*
 * Callback for PlaybackSession events: commands, status, per-channel progress, duration and size
 * changes, and generic events, each with an extras Bundle.
 */
package unnamed;

import android.os.Bundle;

public interface PlaybackCallback {
    public void onCommand(PlaybackSession session, int command, String name, Bundle extras);

    public void onStatus(PlaybackSession session, int status, String from, Bundle extras);

    public void onProgress(PlaybackSession session, int channel, long status, int progress, Bundle extras);

    public void onRangeChanged(PlaybackSession session, long duration, long size, Bundle extras);

    public void onEvent(PlaybackSession session, Bundle extras);
}
