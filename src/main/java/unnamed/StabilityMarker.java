package unnamed;

@StabilityInferred(parameters = 1)
public final class StabilityMarker {
    /**
     * Holds no state; only the annotation and this constant are declared.
     */
    public static final int $stable = 0;
}
