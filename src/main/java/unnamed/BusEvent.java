package unnamed;

/**
 * The app's EventBus event: a numeric code (what happened) and optional data that goes with it.
 */
public class BusEvent {
    private final int code;
    private final Object data;

    public BusEvent(int code) {
        this(code, null);
    }

    public BusEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
