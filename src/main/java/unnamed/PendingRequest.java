package unnamed;

/**
 * A request waiting for its response. state: 0 waiting, 1 timed out, 2 answered.
 */
public class PendingRequest {
    public ConnectionError request;
    public volatile ResponsePacket response;
    public volatile int state;
}
