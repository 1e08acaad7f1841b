package unnamed;

public final class CodePointsKt {

    @zp7
    public static final StringBuilder appendCodePoint(@zp7 StringBuilder builder, int codePoint) {
        return builder.appendCodePoint(codePoint);
    }

}
