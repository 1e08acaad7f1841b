package unnamed;

/**
 * A response frame: source, the responder's id, kind 2, the command answered, the request's
 * source and target, the result, then a 9-byte payload.
 */
public class ResponsePacket extends BasePacket {
    public byte source;
    public byte sourceId;
    public byte type = 2;
    public byte command;
    public byte requestSource;
    public byte requestTarget;
    public byte result;
    public byte[] payload = new byte[9];

    public void parse(byte[] data) {
        source = data[0];
        sourceId = data[1];
        type = data[2];
        command = data[3];
        requestSource = data[4];
        requestTarget = data[5];
        result = data[6];
        System.arraycopy(data, 7, payload, 0, payload.length);
    }

    @Override
    public byte[] toBytes() {
        byte[] bytes = new byte[LENGTH];
        bytes[0] = source;
        bytes[1] = sourceId;
        bytes[2] = type;
        bytes[3] = command;
        bytes[4] = requestSource;
        bytes[5] = requestTarget;
        bytes[6] = result;
        System.arraycopy(payload, 0, bytes, 7, payload.length);
        return bytes;
    }

    @Override
    public String toString() {
        return "Response{command=" + (command & 0xFF) + ", result=" + result + ", from=" + sourceId + "}";
    }
}
