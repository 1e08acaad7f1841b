package unnamed;

import io.netty.util.concurrent.EventExecutor;

/**
 * Marker interface for an {@link EventExecutor}.
 */
public interface EventLoopExecutor extends EventExecutor {
}
