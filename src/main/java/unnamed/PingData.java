package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * Data of a ping (request type 19, response type 20): no fields.
 */
public final class PingData extends Table {
  public static void startRequestPingData(FlatBufferBuilder builder) { builder.startTable(0); }
  public static int endRequestPingData(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
