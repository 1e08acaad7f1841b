/*
 * Stand-in for cling's Android UPnP service (org.fourthline.cling.android), which jUPnP does not
 * ship: a bound service running jUPnP's UpnpServiceImpl on the phone's Wi-Fi address.
 */
package org.jupnp.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rennovex.andisplay.android.utils.NetUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {
    protected UpnpService upnpService;
    protected UpnpBinder binder = new UpnpBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            upnpService = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration(InetAddress.getByName(NetUtils.getWifiIp(this))));
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        upnpService.startup();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        upnpService.shutdown();
        super.onDestroy();
    }

    protected class UpnpBinder extends android.os.Binder implements AndroidUpnpService {
        @Override
        public Registry getRegistry() {
            return upnpService.getRegistry();
        }

        @Override
        public ControlPoint getControlPoint() {
            return upnpService.getControlPoint();
        }
    }
}
