package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * Body of a photo upload chunk or photo delete request (command 14): the slots of
 * VideoUploadTable.
 */
public final class PhotoUploadTable extends VideoUploadTable {

    public static void startPhotoUploadTable(FlatBufferBuilder builder) { VideoUploadTable.startVideoUploadTable(builder); }

    public static int endPhotoUploadTable(FlatBufferBuilder builder) { return VideoUploadTable.endVideoUploadTable(builder); }
}
