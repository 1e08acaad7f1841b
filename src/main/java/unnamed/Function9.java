package unnamed;

import io.reactivex.rxjava3.annotations.NonNull;

/**
 * The function receiving nine arguments and returning a result.
 */
public interface Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, R> {
    /**
     * The result.
     *
     * @param value1 1st value.
     * @param value2 2nd value.
     * @param value3 3rd value.
     * @param value4 4th value.
     * @param value5 5th value.
     * @param value6 6th value.
     * @param value7 7th value.
     * @param value8 8th value.
     * @param value9 9th value.
     * @return the result
     * @throws Exception allowed to propagate.
     */
    @NonNull R apply(@NonNull T1 value1, @NonNull T2 value2, @NonNull T3 value3, @NonNull T4 value4,
                @NonNull T5 value5, @NonNull T6 value6, @NonNull T7 value7, @NonNull T8 value8, @NonNull T9 value9) throws Exception;
}
