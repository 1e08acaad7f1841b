/*
 * Subclass of BaseRuntimeException whose four constructors pass nothing, a message, a cause, or
 * both straight to the matching super constructor.
 */
package unnamed;

public class ShareException extends BaseRuntimeException {

    private static final long serialVersionUID = 1667539354548135465L;

    public ShareException() {
        super();
    }

    public ShareException(String message, Throwable cause) {
        super(message, cause);
    }

    public ShareException(String message) {
        super(message);
    }

    public ShareException(Throwable cause) {
        super(cause);
    }

}
