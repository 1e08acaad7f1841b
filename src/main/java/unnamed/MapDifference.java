/*
 * Describes the result of comparing two maps: keys present only on the left or only on the right,
 * keys whose values match, and keys whose values differ. Each differing key is paired with a
 * ValueDifference holding its left and right values.
 */
package unnamed;

import java.util.Map;

@qr2("Use Maps.difference")
@y13
@ak4
public interface MapDifference<K, V> {

    boolean areEqual();

    Map<K, V> entriesInCommon();

    Map<K, ValueDifference<V>> entriesDiffering();

    Map<K, V> entriesOnlyOnLeft();

    Map<K, V> entriesOnlyOnRight();

    @Override
    boolean equals(@g31 Object object);

    @Override
    int hashCode();

    @qr2("Use Maps.difference")
    public interface ValueDifference<V> {
        @Override
        boolean equals(@g31 Object object);

        @Override
        int hashCode();

        @sc8
        V leftValue();

        @sc8
        V rightValue();
    }
}
