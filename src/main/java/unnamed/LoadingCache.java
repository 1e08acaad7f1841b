/*
 * A Cache interface that is also a Function from key to value. get and getAll declare
 * ExecutionException, while the deprecated apply declares no checked exception.
 */
package unnamed;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;

@Beta
@GwtCompatible
public interface LoadingCache<K, V> extends Cache<K, V>, Function<K, V> {

  V get(K key) throws ExecutionException;

  ImmutableMap<K, V> getAll(Iterable<? extends K> keys) throws ExecutionException;

  @Deprecated
  @Override
  V apply(K key);

  void invalidate(K key);

  V getIfPresent(K key);

  @Override
  ConcurrentMap<K, V> asMap();
}
