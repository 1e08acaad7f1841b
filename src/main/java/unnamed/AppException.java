/*
 * Application-level unchecked exception that only forwards the usual message and cause constructor
 * forms to its parent class.
 */
package unnamed;

public class AppException  extends BaseRuntimeException {

	private static final long serialVersionUID = -2132733164534544788L;

	public AppException() {
		super();
	}

	public AppException(String message, Throwable cause) {
		super(message, cause);
	}

	public AppException(String message) {
		super(message);
	}

	public AppException(Throwable cause) {
		super(cause);
	}

}
