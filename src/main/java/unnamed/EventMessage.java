package unnamed;

/**
 * What the box links report on the EventBus: a type code, its data and, for some types, extra
 * data.
 */
public class EventMessage {
    public int type;
    public Object data;
    public Object extra;
}
