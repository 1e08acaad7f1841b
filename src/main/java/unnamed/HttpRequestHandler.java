/*
 * Declares a servlet-side request service that resolves values and redirect URLs from an
 * HttpServletRequest, handles RequestEvents, and manages a token and session id.
 */
package unnamed;

import javax.servlet.http.HttpServletRequest;

public interface HttpRequestHandler extends RequestService {

  String resolveFromRequest(HttpServletRequest httpServletRequest, long l);

  String buildRedirectUrl(String relativeUrl, HttpServletRequest httpServletRequest);

  void processEvent(RequestEvent event);

  void setToken(String str);

  void handleEvent(RequestEvent event);

  String getSessionId();

  boolean isValid(String str);

  String decodeToken(String str);
}
