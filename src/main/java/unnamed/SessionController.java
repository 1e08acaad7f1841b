package unnamed;

import androidx.annotation.NonNull;

@InferredStability(parameters = 1)
@StableType
public final class SessionController {
  /**
   * Flag value 0, which no method here reads.
   */
  public static final int DEFAULT_FLAGS = 0;

  @NonNull public final Session session;

  /** Creates an instance associated to the provided {@link Session}. */
  public SessionController(@NonNull Session session) {
    this.session = session;
  }

  /**
   * Both static hooks are intentionally empty.
   */
  public static void clearStatic() {}
 
  public static void resetStatic() {}

  /** Returns whether the session is open. */
  public final boolean isSessionOpen() {
    // Every call goes back through session.controller() rather than caching it.
    return session.controller().isOpen();
  }

  public final boolean isSessionPaused() {
    return session.controller().isPaused();
  }

  /** Closes the session. */
  public final void closeSession() {
    session.controller().close();
  }

  public final void pauseSession() {
    // Pause and resume hand the session back to its controller; close takes no argument.
    session.controller().pause(session);
  }

  public final void resumeSession() {
    session.controller().resume(session);
  }
}
