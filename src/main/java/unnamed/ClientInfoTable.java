package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * The phone asks the box whether it may change its files (command 6): type 0 to upload, 1 to
 * delete. The box answers with 7 (SettingsTable: the type asked for, then 0 when it agrees or 1
 * when it is playing and refuses).
 * Slot 0: type (byte).
 */
public final class ClientInfoTable extends Table {

    public byte getType() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }

    public static void startClientInfo(FlatBufferBuilder builder) { builder.startTable(1); }

    public static void addType(FlatBufferBuilder builder, byte type) { builder.addByte(0, type, 0); }

    public static int endClientInfo(FlatBufferBuilder builder) { return builder.endTable(); }

    // The names the play-control screens use for the same slot.
    public static void start(FlatBufferBuilder builder) { startClientInfo(builder); }

    public static void startTable(FlatBufferBuilder builder) { startClientInfo(builder); }

    public static int end(FlatBufferBuilder builder) { return endClientInfo(builder); }

    public static int endTable(FlatBufferBuilder builder) { return endClientInfo(builder); }

    public static void startControl(FlatBufferBuilder builder) { startClientInfo(builder); }

    public static void addState(FlatBufferBuilder builder, byte type) { addType(builder, type); }

    public static int endControl(FlatBufferBuilder builder) { return endClientInfo(builder); }
}
