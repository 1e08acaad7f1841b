package unnamed;

/**
 * Decoded bytes of one received frame, before they are parsed.
 */
public class RawPacket {
    public byte[] data;

    public RawPacket(int length) {
        data = new byte[length];
    }
}
