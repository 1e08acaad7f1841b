package unnamed;

import java.io.IOException;

/**
 * A request has been prepared for execution. A request can be synchronously executed by {@linkplain
 * #execute() executing it} or asynchronously by {@linkplain #enqueue enqueing it}. A request can be
 * cancelled by
 * {@linkplain #cancel canceling} it.
 */
public interface HttpCall extends Cloneable {

    /**
     * Returns the originating request.
     */
    HttpRequest request();

    /**
     * Synchronous path: runs the request on the calling thread and returns its response.
     */
    HttpResponse execute() throws IOException;


    /**
     * Asynchronous counterpart of execute; the outcome is delivered to responseCallback.
     */
    void enqueue(ResponseCallback responseCallback);


    void cancel();


    boolean isExecuted();

    boolean isCanceled();

    IoTimeout timeout();

    /**
     * Creates a new, identical call to this one.
     */
    HttpCall clone();

    interface Factory {
        HttpCall newCall(HttpRequest request);
    }
}
