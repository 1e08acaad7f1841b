package unnamed;

/**
 * A request or command frame: source, target, kind (flags), command, then a 12-byte payload.
 */
public class ConnectionError extends BasePacket {
    public byte source;
    public byte target;
    public byte flags;
    public byte command;
    public byte[] payload = new byte[12];

    public void parse(byte[] data) {
        source = data[0];
        target = data[1];
        flags = data[2];
        command = data[3];
        System.arraycopy(data, 4, payload, 0, payload.length);
    }

    @Override
    public byte[] toBytes() {
        byte[] bytes = new byte[LENGTH];
        bytes[0] = source;
        bytes[1] = target;
        bytes[2] = flags;
        bytes[3] = command;
        System.arraycopy(payload, 0, bytes, 4, payload.length);
        return bytes;
    }

    @Override
    public String toString() {
        return "Request{source=" + source + ", target=" + target + ", kind=" + flags + ", command=" + (command & 0xFF) + "}";
    }
}
