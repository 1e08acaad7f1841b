package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * Body of an audio upload chunk (command 12): the slots of VideoUploadTable.
 */
public final class AudioUploadTable extends VideoUploadTable {

    public static void startAudioUploadTable(FlatBufferBuilder builder) { VideoUploadTable.startVideoUploadTable(builder); }

    public static int endAudioUploadTable(FlatBufferBuilder builder) { return VideoUploadTable.endVideoUploadTable(builder); }
}
