/*
 * Wrapper that passes two boolean flags to method m of the held yw4 service; any RemoteException
 * reaches the caller unchanged.
 */
package unnamed;

import androidx.annotation.NonNull;
import android.os.RemoteException;

public class ServiceProxy {
    public yw4 service;
    @nw9(nw9.a_2.LIBRARY)
    public ServiceProxy(@NonNull yw4 service) {
        this.service = service;
    }

    public void applyFlags(boolean param1, boolean param2) throws RemoteException {
        this.service.m(param1,param2);
    }
}
