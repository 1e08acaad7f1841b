package unnamed;

/**
 * Asks the control link to send something to the box; the link subscribes to these on the
 * EventBus. What arg1..arg3 hold depends on type.
 */
public class ControlEvent {
    public int type;
    public Object arg1;
    public Object arg2;
    public Object arg3;
}
