/*
 * Resolves a hostname to all of its addresses through InetAddress. A null hostname, or a
 * NullPointerException raised by the lookup, becomes an UnknownHostException, so callers see one
 * exception type.
 */
package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public final class DnsResolver {
    static {
        // Touches the shared resolver so that its class is initialised first
        Dns defaultResolver = Dns.SYSTEM;
    }

    public static List resolveAll(String hostname) throws UnknownHostException {
        if (hostname != null) {
            try {
                return Arrays.asList(InetAddress.getAllByName(hostname));
            } catch (NullPointerException e) {
                UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
                // The NullPointerException is kept as the cause.
                unknownHostException.initCause(e);
                throw unknownHostException;
            }
        }
        throw new UnknownHostException("hostname == null");
    }
}
