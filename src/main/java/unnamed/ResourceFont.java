/*
 * A font identified by family name, weight, style and variation settings, with fixed u24 and pf7
 * values passed to the dk base. equals and hashCode use the same four values, read through the b,
 * d and e accessors. loadTypeface asks the shared xp8 loader to resolve those values into a
 * platform Typeface for a context.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;
import android.content.Context;
import android.graphics.Typeface;

public final class ResourceFont extends dk {
    @NotNull
    public final String familyName;
    public final int style;
    @NotNull
    public final r34 weight;

    public ResourceFont(String str, r34 weight, int i, q34.e settings) {
        super(u24.b.c(), pf7.a, settings, null);
        this.familyName = str;
        this.weight = weight;
        this.style = i;
    }

    /**
     * Ignores the marker and delegates to the four-argument constructor.
     */
    public ResourceFont(String str, r34 weight, int i, q34.e settings, DefaultConstructorMarker marker) {
        this(str, weight, i, settings);
    }

    @Override
    public boolean equals(@androidx.annotation.Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ResourceFont)) {
            return false;
        }
        String familyName = this.familyName;
        ResourceFont resourceFont = (ResourceFont) other;
        // All four parts must match; family name and style are compared through km2.d and n34.f
        // rather than plain equals.
        if (!km2.d(familyName, resourceFont.familyName) || !Intrinsics.areEqual(b(), resourceFont.b()) || !n34.f(d(), resourceFont.d()) || !Intrinsics.areEqual(e(), resourceFont.e())) {
            return false;
        }
        return true;
    }

    @Override
    @NotNull
    public r34 b() {
        return this.weight;
    }

    @Override
    public int d() {
        return this.style;
    }

    @androidx.annotation.Nullable
    public final Typeface loadTypeface(@NotNull Context context) {
        // The result is nullable, so callers must handle a font that could not be loaded.
        return xp8.a().c(this.familyName, b(), d(), e(), context);
    }

    @Override
    public int hashCode() {
        // Folds the same four values as equals with the multiply-by-31 scheme, so equal fonts
        // share a hash.
        return ((km2.f(this.familyName) * 31 + b().hashCode()) * 31 + n34.h(d())) * 31 + e().hashCode();
    }

    @Override
    @NotNull
    public String toString() {
        String name = km2.g(this.familyName);
        return "Font(familyName=\"" + name + "\", weight=" + b() + ", style=" + n34.i(d()) + ')';
    }
}
