/*
 * Resolves a color role; getColorRole returns ColorResourceIds.W1 whatever argument it receives.
 */
package unnamed;

import androidx.annotation.NonNull;

public final class ColorResources {
    @NonNull
    public static ColorRoleResources.ColorRole getColorRole(final ColorResourceIds colorResourceIds) {
        return ColorResourceIds.W1;
    }

}
