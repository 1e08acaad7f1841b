package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * The box's audio list (command 19, the answer to request 18; the phone posts it as
 * List<AudioItem> under event 307). Laid out as ItemTable (the video list): slot 1 holds the
 * items (vector of AudioItemWriter tables); slots 0 (flag byte) and 2 (item count int) are not
 * read.
 */
public final class AudioListResponse extends Table {

    public AudioItemWriter getItem(AudioItemWriter obj, int j) { int o = __offset(6); return o != 0 ? (AudioItemWriter) obj.init(__indirect(__vector(o) + j * 4), bb) : null; }

    public int getItemsLength() { int o = __offset(6); return o != 0 ? __vector_len(o) : 0; }

    public static void startAudioListResponse(FlatBufferBuilder builder) { builder.startTable(3); }

    public static void addItems(FlatBufferBuilder builder, int itemsOffset) { builder.addOffset(1, itemsOffset, 0); }

    public static int createItemsVector(FlatBufferBuilder builder, int[] offsets) { return builder.createVectorOfTables(offsets); }

    public static int endAudioListResponse(FlatBufferBuilder builder) { return builder.endTable(); }
}
