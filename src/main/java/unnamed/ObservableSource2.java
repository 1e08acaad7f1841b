package unnamed;

public interface ObservableSource2<T> {

    /**
     * Attaches the observer, whose parameter is annotated as never null.
     */
    void subscribe(@NotNullParam Observer<? super T> observer);
}
