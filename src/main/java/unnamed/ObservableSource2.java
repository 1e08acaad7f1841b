/*
 * Single-method source that delivers items of type T to the RxJava Observer passed to subscribe.
 */
package unnamed;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;

public interface ObservableSource2<T> {

    void subscribe(@NonNull Observer<? super T> observer);
}
