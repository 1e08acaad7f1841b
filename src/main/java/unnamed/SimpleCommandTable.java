package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * A command to the box's player (command 44): 1 pauses or resumes, 2 stops. The box answers with
 * its player state (49).
 * Slot 0: command (byte).
 */
public final class SimpleCommandTable extends Table {

    public byte getCommand() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }

    public static void start(FlatBufferBuilder builder) { builder.startTable(1); }

    public static void addCommand(FlatBufferBuilder builder, byte command) { builder.addByte(0, command, 0); }

    public static int end(FlatBufferBuilder builder) { return builder.endTable(); }

    public static void addType(FlatBufferBuilder builder, byte command) { addCommand(builder, command); }
}
