/*
 * Consumer that keeps only the latest Disposable it receives in value, overwriting the previous
 * one without disposing it.
 */
package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public final class LastValueConsumer
        implements Consumer<Disposable> {

    public LastValueConsumer() {

    }

    @Override
    public void accept(Disposable value) throws Exception {
        this.value = value;
    }

    public Disposable value;
}
