/*
 * Enum giving each constant a fixed byte code, read through getCode.
 */
package unnamed;

public enum ZipHostSystem {

    SPECIFICATION_VERSION((byte) 51),

    WINDOWS((byte)  0),

    UNIX((byte) 3);

    private final byte code;

    ZipHostSystem(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return this.code;
    }

}
