package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * The state of the box's media player (command 49, the answer to the play-status request 48); the
 * phone posts it as a PlaybackStatus under event 328. Slots: 0 state (byte: 0 playing, 1 or 2 not
 * playing), 1 playMode (byte: 0 single sequence, 1 single loop, 2 list sequence, 3 list loop,
 * 4 shuffle), 2 fileName (string: the file being played).
 */
public final class MediaPlayerStateResponse extends Table {

    public byte getState() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }

    public byte getPlayMode() { int o = __offset(6); return o != 0 ? bb.get(o + bb_pos) : 0; }

    public String getFileName() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }

    public static void startMediaPlayerStateResponse(FlatBufferBuilder builder) { builder.startTable(3); }

    public static void addState(FlatBufferBuilder builder, byte state) { builder.addByte(0, state, 0); }

    public static void addPlayMode(FlatBufferBuilder builder, byte playMode) { builder.addByte(1, playMode, 0); }

    public static void addFileName(FlatBufferBuilder builder, int fileNameOffset) { builder.addOffset(2, fileNameOffset, 0); }

    public static int endMediaPlayerStateResponse(FlatBufferBuilder builder) { return builder.endTable(); }
}
