package unnamed;

/**
 * A 16-byte frame of the box control link. Byte 2 tells its kind: 1 request, 2 response,
 * 3 command.
 */
public abstract class BasePacket {
    public static final int LENGTH = 16;

    public abstract byte[] toBytes();
}
