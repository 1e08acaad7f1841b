package unnamed;

import android.annotation.SuppressLint;
import android.util.Size;
import android.util.SizeF;

/**
 * Width and height accessors for the platform Size and SizeF and for SizeFValue. The platform
 * overloads need API 21, where those classes were added.
 */
@SuppressLint("ClassVerificationFailure")
public final class SizeDimensions {

    @RequiresSdk(21)
    public static final float widthOf(@NonNullValue SizeF size) {
        return size.getWidth();
    }


    public static final float widthOf(@NonNullValue SizeFValue size) {
        return size.getWidth();
    }

    @RequiresSdk(21)
    public static final int widthOf(@NonNullValue Size size) {
        return size.getWidth();
    }

    @RequiresSdk(21)
    public static final float heightOf(@NonNullValue SizeF size) {
        return size.getHeight();
    }

    public static final float heightOf(@NonNullValue SizeFValue size) {
        return size.getHeight();
    }

    @RequiresSdk(21)
    public static final int heightOf(@NonNullValue Size size) {
        return size.getHeight();
    }
}
