package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * A photo file entry: an element of the box's photo list (command 21) and the file of a photo
 * upload chunk or delete request (command 14). Same slots as EntryTable, whose accessors and
 * builders it shares.
 */
public final class PhotoItemWriter extends EntryTable {

    public static void startPhotoItem(FlatBufferBuilder builder) { EntryTable.startEntry(builder); }
}
