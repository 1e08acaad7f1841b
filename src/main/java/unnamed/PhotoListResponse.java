package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * The box's photo list (command 21, the answer to request 20; the phone posts it as
 * List<PhotoItem> under event 308). Laid out as ItemTable (the video list): slot 1 holds the
 * items (vector of PhotoItemWriter tables); slots 0 (flag byte) and 2 (item count int) are not
 * read.
 */
public final class PhotoListResponse extends Table {

    public PhotoItemWriter getItem(PhotoItemWriter obj, int j) { int o = __offset(6); return o != 0 ? (PhotoItemWriter) obj.init(__indirect(__vector(o) + j * 4), bb) : null; }

    public int getItemsLength() { int o = __offset(6); return o != 0 ? __vector_len(o) : 0; }

    public static void startPhotoListResponse(FlatBufferBuilder builder) { builder.startTable(3); }

    public static void addItems(FlatBufferBuilder builder, int itemsOffset) { builder.addOffset(1, itemsOffset, 0); }

    public static int createItemsVector(FlatBufferBuilder builder, int[] offsets) { return builder.createVectorOfTables(offsets); }

    public static int endPhotoListResponse(FlatBufferBuilder builder) { return builder.endTable(); }
}
