package unnamed;

/**
 * What UltraSonicHelper reports: its own sound starting and finishing, and data it encoded into
 * sound or decoded from sound.
 */
public interface UltraSonicListener {
    void onAudioPlaying();

    void onAudioPlayCompleted();

    void onAudioDataEncoded(short[] data);

    void onAudioDataDecoded(byte[] data);
}
