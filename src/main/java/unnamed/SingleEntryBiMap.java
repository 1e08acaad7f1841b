/*
 * Answers every map query from one stored key and value: lookups compare the argument with the key
 * using equals, size is always 1, and forEach calls the action once. t2 returns the inverse, a
 * second instance with key and value swapped whose own inverse points back here, so inverting
 * twice yields this same object. The inverse is created on first request and cached, unless the
 * constructor already supplied one.
 */
package unnamed;

import java.util.Map;
import java.util.function.BiConsumer;

/** Immutable bidirectional map holding exactly one entry. */
@y13
@ak4(emulated = true, serializable = true)
public final class SingleEntryBiMap<K, V> extends g25<K, V> {

    public final transient K key;
    public final transient V value;
    @g31
    public final transient g25<V, K> inverse;
    @c16
    @g31
    @cx9 // Lazily initialized inverse view
    public transient g25<V, K> inverseCache;

    public SingleEntryBiMap(K key, V value) {
        oc1.a(key, value);
        this.key = key;
        this.value = value;
        this.inverse = null;
    }

    /**
     * Builds an inverse that links back to its source; unlike the other constructor, it does not
     * call oc1.a.
     */
    public SingleEntryBiMap(K key, V value, g25<V, K> inverse) {
        this.key = key;
        this.value = value;
        this.inverse = inverse;
    }

    @Override
    public g25<V, K> t2() {
        if (this.inverse != null) {
            return this.inverse;
        } else {
            g25<V, K> result = this.inverseCache;
            return result == null
                    ? this.inverseCache = new SingleEntryBiMap<>(this.value, this.key, this)
                    : result;
        }
    }

    @Override
    public boolean containsKey(@g31 Object key) {
        return this.key.equals(key);
    }

    @Override
    public boolean containsValue(@g31 Object value) {
        return this.value.equals(value);
    }

    @Override
    public void forEach(BiConsumer<? super K, ? super V> action) {
        ix8.E(action).accept(this.key, this.value);
    }

    @g31
    @Override
    public V get(@g31 Object key) {
        return this.key.equals(key) ? this.value : null;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public boolean r() {
        return false;
    }

    @Override
    public u45<Map.Entry<K, V>> i() {
        return u45.A(om6.O(this.key, this.value));
    }

    @Override
    public u45<K> j() {
        return u45.A(this.key);
    }
}
