package unnamed;

/**
 * A link to the box that is opened and closed as a session.
 */
public abstract class BaseConnection {

    public abstract void startSession();

    public abstract void stopSession();
}
