/*
 * Text helpers whose short public wrappers each delegate to one implementation below.
 * addTrailingSpan attaches an x55 span at the last character, and findFirstGreater scans the
 * indices of a qvb. computeShouldWrap decides from a ywb input and a flag, and the remaining
 * mappers turn erb, c76 and kv4 values into small integer codes, with 0 as the usual fallback.
 */
package unnamed;

import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;

public final class SpannableTextKt {
    public static final CharSequence wrapWithSpan(CharSequence charSequence) {
        return addTrailingSpan(charSequence);
    }

    public static final int getIndexFor(qvb qvbVar, int i) {
        return findFirstGreater(qvbVar, i);
    }

    public static final boolean shouldWrap(ywb textLayoutInput, boolean justify) {
        return computeShouldWrap(textLayoutInput, justify);
    }

    public static final int mapSizeClass(int i) {
        return computeSizeClass(i);
    }

    public static final int mapTextDirection(int i) {
        return mapWindowFlags(i);
    }

    public static final int mapFlagsToPlatform(int i) {
        return mapPlatformVersion(i);
    }

    public static final int mapMode(int i) {
        return mapDisplayMode(i);
    }

    public static final int mapToggle(int i) {
        return mapEnabledFlag(i);
    }

    public static final CharSequence addTrailingSpan(CharSequence charSequence) {
        // Empty text is returned as is, since there is no last character; other text that is not
        // already Spannable is copied into a SpannableString, while Spannable input gets the span
        // in place.
        if (charSequence.length() == 0) {
            return charSequence;
        }
        Spannable spannable;
        if (charSequence instanceof Spannable) {
            spannable = (Spannable) charSequence;
        } else {
            spannable = new SpannableString(charSequence);
        }
        // Start and end are both length minus one, so for "abc" the span sits at 2..2, an empty
        // range just before the final character.
        n0b.u(spannable, new x55(), spannable.length() - 1, spannable.length() - 1);
        return spannable;
    }

    /**
     * Returns the first i below q() whose p(i) exceeds offset, or q() when none does; with p
     * values 5, 10, 15 and offset 10 the result is 2.
     */
    public static final int findFirstGreater(qvb layout, int offset) {
        int length = layout.q();
        for (int i = 0; i < length; i++) {
            if (layout.p(i) > offset) {
                return i;
            }
        }
        return layout.q();
    }

    public static final boolean computeShouldWrap(ywb textLayoutInput, boolean z) {
        // True only when the flag is set, E() matches neither mxb.m(0) nor lxb.b.b(), and R()
        // matches none of erb.b g, f or c.
        return (!z || lxb.j(textLayoutInput.E(), mxb.m(0)) || lxb.j(textLayoutInput.E(), lxb.b.b()) || erb.k(textLayoutInput.R(), erb.b.g()) || erb.k(textLayoutInput.R(), erb.b.f()) || erb.k(textLayoutInput.R(), erb.b.c())) ? false : true;
    }

    public static final int computeSizeClass(int sizeClass) {
        // Checked in order: d gives 3, e gives 4, a gives 2, f gives 0, b gives 1, and any other
        // value gives 0.
        return erb.k(sizeClass, erb.b.d()) ? 3
                : erb.k(sizeClass, erb.b.e()) ? 4 : erb.k(sizeClass, erb.b.a()) ? 2 : erb.k(sizeClass, erb.b.f()) || !erb.k(sizeClass, erb.b.b()) ? 0 : 1;
    }

    public static final int mapWindowFlags(int flags) {
        // The c value is checked first, so it yields 0 before b (1) or a (2) are tried; anything
        // else also gives 0.
        if (c76.b.h(flags, c76.b.b_3.c())) {
            return 0;
        }
        return c76.b.h(flags, c76.b.b_3.b()) ? 1 : c76.b.h(flags, c76.b.b_3.a()) ? 2 : 0;
    }

    public static final int mapPlatformVersion(int style) {
        if (kv4.g(style, kv4.b.a())) {
            // Value a maps to 2 on SDK 32 and below and to 4 above; every other style, b included,
            // gives 0.
            return Build.VERSION.SDK_INT <= 32 ? 2 : 4;
        }
        if (kv4.g(style, kv4.b.b())) {
            return 0;
        }
        return 0;
    }

    public static final int mapDisplayMode(int mode) {
        if (c76.c.i(mode, c76.c.b.a())) {
            return 0;
        }
        if (c76.c.i(mode, c76.c.b.b())) {
            return 1;
        }
        if (c76.c.i(mode, c76.c.b.c())) {
            return 2;
        }
        return c76.c.i(mode, c76.c.b.d()) ? 3 : 0;
    }

    public static final int mapEnabledFlag(int enabled) {
        // Only b.b() yields 1; a and every other value yield 0.
        if (c76.d.g(enabled, c76.d.b.a())) {
            return 0;
        }
        return !c76.d.g(enabled, c76.d.b.b()) ? 0 : 1;
    }
}
