package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * The box's answer to a create-playlist request (command 54).
 * Command 55; the phone posts the value as event 334. Slot 0: value (byte).
 */
public final class CreatePlaylistResponse extends Table {

    public byte getValue() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }

    public static void startCreatePlaylistResponse(FlatBufferBuilder builder) { builder.startTable(1); }

    public static void addValue(FlatBufferBuilder builder, byte value) { builder.addByte(0, value, 0); }

    public static int endCreatePlaylistResponse(FlatBufferBuilder builder) { return builder.endTable(); }
}
