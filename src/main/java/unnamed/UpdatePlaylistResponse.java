package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * The box's answer to a playlist update (command 59, request 58); the phone posts both bytes as a
 * PlaylistUpdateResult under event 337. Slots: 0 first (byte: the update type of the request),
 * 1 second (byte: the result).
 */
public final class UpdatePlaylistResponse extends Table {

    public byte getFirst() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }

    public byte getSecond() { int o = __offset(6); return o != 0 ? bb.get(o + bb_pos) : 0; }

    public static void startUpdatePlaylistResponse(FlatBufferBuilder builder) { builder.startTable(2); }

    public static void addFirst(FlatBufferBuilder builder, byte first) { builder.addByte(0, first, 0); }

    public static void addSecond(FlatBufferBuilder builder, byte second) { builder.addByte(1, second, 0); }

    public static int endUpdatePlaylistResponse(FlatBufferBuilder builder) { return builder.endTable(); }
}
