package unnamed;

@ApiMarker
public interface Tweenable<T> {


    int size();

    float minValue();

    float maxValue();

    float distanceTo(T linkFrom);

    boolean contains(T value);

    /**
     * Both scale and interpolate may return null; callers must check.
     */
    @NullableValue
    T scale(float scale);

    @NullableValue
    T interpolate(float alpha, boolean mutable);
}
