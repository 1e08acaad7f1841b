/*
 * Single decision point that takes the IOException, an execution count and the HTTP context and
 * answers true or false through shouldRetry.
 */
package unnamed;

import java.io.IOException;

import org.apache.http.protocol.HttpContext;

public interface RetryHandler {

    boolean shouldRetry(IOException exception, int executionCount, HttpContext context);
}
