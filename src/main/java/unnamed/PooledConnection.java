/*
 * Pool entry that pairs a route with an HTTP client connection, adding close, shutdown, expiry
 * logging and a reuse flag on top of PoolEntry. Every close or shutdown acts on the connection the
 * entry holds.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.http.HttpClientConnection;
import org.apache.http.annotation.ThreadSafe;
import org.apache.http.pool.PoolEntry;

/**
 * Pooled client and connection pair.
 */
@ThreadSafe
public class PooledConnection extends PoolEntry<vt4, al6>{

    /**
     * Logger for connection events.
     */
    public final Log log;

    /**
     * Volatile, so a mark set on one thread is seen by whichever thread later decides on reuse.
     */
    public volatile boolean nonReusable;

    public PooledConnection(
            final Log log,
            final String id,
            final vt4 route,
            final al6 conn,
            final long timeToLive,
            final TimeUnit tunit) {
        super(id, route, conn, timeToLive, tunit);
        this.log = log;
    }

    public void closeSilently() {
        try {
            // An IOException is logged at debug level and not rethrown, so cleanup code can call
            // this without handling it.
            closeConnection();
        } catch (final IOException ex) {
            log.debug("I/O error closing connection", ex);
        }
    }

    public void closeConnection() throws IOException {
        final HttpClientConnection conn = this.getConnection();
        conn.close();
    }

    public boolean isClosed() {
        final HttpClientConnection conn = this.getConnection();
        return !conn.isOpen();
    }

    public boolean checkExpired(final long now) {
        final boolean expired = super.isExpired(now);
        // The message string is built only when debug logging is on.
        if (expired && log.isDebugEnabled()) {
            log.debug("Connection " + this + " expired @ " + new Date(getExpiry()));
        }
        return expired;
    }

    public boolean isNonReusable() {
        return nonReusable;
    }

    public void markNonReusable() {
        nonReusable = true;
    }

    public void forceShutdown() throws IOException {
        final HttpClientConnection conn = this.getConnection();
        // Unlike close, shutdown ends the connection at once without a graceful close.
        conn.shutdown();
    }

}
