/*
 * Checked security exception whose four constructors only pass their message and cause on to
 * GeneralSecurityException.
 */
package unnamed;

import java.security.GeneralSecurityException;

public class CryptoException extends GeneralSecurityException {
  public CryptoException() {
    super();
  }

  public CryptoException(String message) {
    super(message);
  }

  public CryptoException(String message, Throwable cause) {
    super(message, cause);
  }

  public CryptoException(Throwable cause) {
    super(cause);
  } }
