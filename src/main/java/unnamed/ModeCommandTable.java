package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * Sets the box player's play mode (command 46): 0 to 4, as the on-demand screen's MODE_*
 * constants. The box answers with its player state (49).
 * Slot 0: mode (byte).
 */
public final class ModeCommandTable extends Table {

    public byte getMode() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }

    public static void start(FlatBufferBuilder builder) { builder.startTable(1); }

    public static void addMode(FlatBufferBuilder builder, byte mode) { builder.addByte(0, mode, 0); }

    public static int end(FlatBufferBuilder builder) { return builder.endTable(); }
}
