package unnamed;

/**
 * Registered on the play-control handler to switch heartbeats on: the handler sends a heartbeat
 * when the channel goes idle only while a listener is set. The handler calls nothing on it, so it
 * declares no methods.
 */
public interface HeartBeatListener {
}
