package unnamed;

/**
 * Keeps only the most recent Disposable passed to accept, replacing any earlier one.
 */
public final class LastValueConsumer
        implements ValueConsumer<Disposable> {

    public LastValueConsumer() {

    }

    @Override
    public void accept(Disposable value) throws Exception {
        this.value = value;
    }

    public Disposable value;
}
