package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * The phone's request for one of the box's media lists: commands 16 (videos), 18 (audio) and 20
 * (photos); the box answers with 17, 19 or 21 and its storage figures (29).
 * Slots: 0 type (byte: 0 video, 1 audio, 2 photo), 1 offset (int), 2 limit (int: 0 for all).
 */
public final class AudioListRequest extends Table {

    public byte getType() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }

    public static void startAudioList(FlatBufferBuilder builder) { builder.startTable(3); }

    public static void addType(FlatBufferBuilder builder, byte type) { builder.addByte(0, type, 0); }

    public static void addOffset(FlatBufferBuilder builder, int offset) { builder.addInt(1, offset, 0); }

    public static void addLimit(FlatBufferBuilder builder, int limit) { builder.addInt(2, limit, 0); }

    public static int endAudioList(FlatBufferBuilder builder) { return builder.endTable(); }

    // The names the play-control screens use for the same slots.
    public static void start(FlatBufferBuilder builder) { startAudioList(builder); }

    public static void startRequest(FlatBufferBuilder builder) { startAudioList(builder); }

    public static int end(FlatBufferBuilder builder) { return endAudioList(builder); }

    public static int endRequest(FlatBufferBuilder builder) { return endAudioList(builder); }

    public static void addMediaType(FlatBufferBuilder builder, byte type) { addType(builder, type); }

    public static void addFlag(FlatBufferBuilder builder, byte type) { addType(builder, type); }

    public static void addPage(FlatBufferBuilder builder, int offset) { addOffset(builder, offset); }

    public static void addStartIndex(FlatBufferBuilder builder, int offset) { addOffset(builder, offset); }

    public static void addIndex(FlatBufferBuilder builder, int offset) { addOffset(builder, offset); }

    public static void addPageSize(FlatBufferBuilder builder, int limit) { addLimit(builder, limit); }

    public static void addCount(FlatBufferBuilder builder, int limit) { addLimit(builder, limit); }
}
