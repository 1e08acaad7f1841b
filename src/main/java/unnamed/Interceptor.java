/*
 * Runs a request through an ordered list of interceptors. Each proceed call hands the request to
 * the next interceptor from the chain's iterator, which may call proceed again to pass it on. Once
 * the list is exhausted, the terminal handler receives it.
 */
package unnamed;

import java.io.IOException;
import java.util.List;
import java.util.ListIterator;

public abstract class Interceptor {
    public static class Chain {
        public List<Interceptor> interceptors;
        /**
         * Shared cursor over the list: a Chain can be walked through once, and a fresh pass needs
         * a new Chain.
         */
        public ListIterator<Interceptor> iterator;
        //拦截器链中的对象，用于返回
        public RequestHandler terminal;

        public Chain(List<Interceptor> items, RequestHandler terminal) {
            interceptors = items;
            //拦截器的迭代器
            iterator = interceptors.listIterator();
            //终点
            this.terminal = terminal;
        }

        public void proceed(Request request) throws IOException {
            if (!iterator.hasNext()) {
                terminal.handle(request);
            } else {
                // If an interceptor never calls proceed, the request stops there and terminal
                // never sees it.
                iterator.next().intercept(request, this);
            }
        }
    }

    public abstract String getName();

    public abstract void intercept(Request request, Chain chain) throws IOException;
}
