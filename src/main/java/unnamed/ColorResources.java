package unnamed;

public final class ColorResources {
    @NonNull2
    public static ColorRoleResources.ColorRole getColorRole(final ColorResourceIds colorResourceIds) {
        return ColorResourceIds.W1;
    }

}
