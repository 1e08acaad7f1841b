/*
 * Stand-in for cling's Android service binding (org.fourthline.cling.android), which jUPnP does not
 * ship: the service interface an activity gets when it binds the UPnP service.
 */
package org.jupnp.android;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

public interface AndroidUpnpService {

    Registry getRegistry();

    ControlPoint getControlPoint();
}
