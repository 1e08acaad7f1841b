package unnamed;

import android.content.Context;
import android.util.Log;

import com.rennovex.andisplay.android.utils.NetUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.connectionmanager.ConnectionManagerService;
import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
 * The phone's local media server: an HTTP server on the phone's Wi-Fi address, port 8192, that
 * serves each object of ObjectRegistry by its id (and a file by its path), and the UPnP
 * MediaServer device whose content directory browses the same objects.
 */
public class HostAddressProvider {
    public static final int PORT = 8192;
    private static HostAddressProvider instance;

    private final String hostAddress;
    private final LocalDevice localDevice;
    private Server server;

    private HostAddressProvider(Context context) throws ValidationException {
        hostAddress = NetUtils.getWifiIp(context) + ":" + PORT;
        LocalService<ContentDirectory> directory = new AnnotationLocalServiceBinder().read(ContentDirectory.class);
        directory.setManager(new DefaultServiceManager<>(directory, ContentDirectory.class));
        LocalService<ConnectionManagerService> connections = new AnnotationLocalServiceBinder().read(ConnectionManagerService.class);
        connections.setManager(new DefaultServiceManager<>(connections, ConnectionManagerService.class));
        localDevice = new LocalDevice(new DeviceIdentity(new UDN(UUID.nameUUIDFromBytes(("GNaP MediaServer " + hostAddress).getBytes()))),
                new UDADeviceType("MediaServer", 1), new DeviceDetails("GNaP MediaServer"), new LocalService[]{directory, connections});
    }

    /** The one server of the app, started on first use. */
    public static synchronized HostAddressProvider getInstance(Context context) throws ValidationException {
        if (instance == null) {
            instance = new HostAddressProvider(context.getApplicationContext());
            instance.start();
        }
        return instance;
    }

    /** Stops the server; the next getInstance starts another. */
    public static synchronized void stop() {
        if (instance != null) {
            try {
                instance.server.stop();
            } catch (Exception e) {
                Log.e("HostAddressProvider", "media server not stopped", e);
            }
            instance = null;
        }
    }

    public static synchronized boolean isServing() {
        return instance != null && instance.server != null && instance.server.isStarted();
    }

    /** "address:port" of the server. */
    public String getHostAddress() {
        return hostAddress;
    }

    public LocalDevice getLocalDevice() {
        return localDevice;
    }

    private void start() {
        String host = hostAddress.substring(0, hostAddress.indexOf(':'));
        server = new Server(new InetSocketAddress(host, PORT));
        server.setHandler(new AbstractHandler() {
            @Override
            public void handle(String target, Request base, HttpServletRequest request, HttpServletResponse response) throws IOException {
                base.setHandled(true);
                String path = request.getRequestURI().substring(1);
                ContentEntry entry = ObjectRegistry.get(path);
                File file = new File(entry != null && entry.getFilePath() != null ? entry.getFilePath() : path);
                if (!file.isFile()) {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
                String type = entry != null ? entry.getItem().getFirstResource().getProtocolInfo().getContentFormat() : Files.probeContentType(file.toPath());
                response.setContentType(type != null ? type : "application/octet-stream");
                response.setContentLengthLong(file.length());
                Files.copy(file.toPath(), response.getOutputStream());
            }
        });
        try {
            server.start();
        } catch (Exception e) {
            Log.e("HostAddressProvider", "media server not started on " + hostAddress, e);
        }
    }

    /** The content directory of the MediaServer device: browses ObjectRegistry. */
    public static class ContentDirectory extends AbstractContentDirectoryService {
        @Override
        public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult, long maxResults, SortCriterion[] orderby) throws ContentDirectoryException {
            ContentEntry entry = ObjectRegistry.get(objectID);
            if (entry == null) {
                throw new ContentDirectoryException(ContentDirectoryErrorCode.NO_SUCH_OBJECT);
            }
            DIDLContent content = new DIDLContent();
            if (entry.getItem() != null) {
                content.addItem(entry.getItem());
            } else if (browseFlag == BrowseFlag.METADATA) {
                content.addContainer(entry.getContainer());
            } else {
                for (Container container : entry.getContainer().getContainers()) {
                    content.addContainer(container);
                }
                for (Item item : entry.getContainer().getItems()) {
                    content.addItem(item);
                }
            }
            try {
                return new BrowseResult(new DIDLParser().generate(content), content.getCount(), content.getCount());
            } catch (Exception e) {
                throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, e.toString());
            }
        }
    }
}
