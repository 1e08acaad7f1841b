/*
 * The box's DLNA media renderer (part of the receiver-box stand-in): a jUPnP MediaRenderer with
 * AVTransport, RenderingControl and ConnectionManager, announced on the box's address only. Given
 * a URL (SetAVTransportURI) it fetches it and prints what it got; play, pause, stop, seek and
 * volume change its state, which GetTransportInfo, GetPositionInfo and GetVolume report. The
 * position runs with the clock while it plays and stops at the media's duration (from the DIDL
 * metadata it was given).
 */
package standin.box;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.UUID;
import java.util.zip.CRC32;

import javax.xml.transform.Source;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.android.AndroidUpnpServiceConfiguration;
import org.jupnp.model.Namespace;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.connectionmanager.ConnectionManagerService;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.Channel;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;

import unnamed.DeviceTypes;

final class Renderer {
    private static final UnsignedIntegerFourBytes[] INSTANCES = {new UnsignedIntegerFourBytes(0)};

    private final ReceiverBox box;
    private String uri = "";
    private String metadata = "";
    private TransportState state = TransportState.NO_MEDIA_PRESENT;
    /** Position in ms when it last started or stopped moving. */
    private long offset;
    private long playingSince;
    private long durationSeconds;
    private int volume = 50;
    private boolean mute;

    Renderer(ReceiverBox box) {
        this.box = box;
    }

    UpnpService start() throws Exception {
        // its descriptor lies under /upnp/dev/..., where the older client's box screen looks for
        // the box's renderer
        UpnpService upnp = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration(InetAddress.getByName(box.config.host)) {
            @Override
            public Namespace getNamespace() {
                return new Namespace("/upnp");
            }
        });
        upnp.startup();
        upnp.getRegistry().addDevice(new LocalDevice(new DeviceIdentity(new UDN(UUID.nameUUIDFromBytes((box.config.id + " renderer").getBytes()))),
                new UDADeviceType("MediaRenderer", 1), new DeviceDetails(box.config.name), new LocalService[]{
                service(AbstractAVTransportService.class, new Transport()),
                service(AbstractAudioRenderingControl.class, new Volume()),
                service(ConnectionManagerService.class, new ConnectionManagerService())}));
        box.print("dlna: renderer \"" + box.config.name + "\" announced on " + box.config.host);
        return upnp;
    }

    private static <T> LocalService<T> service(Class<T> type, T instance) {
        LocalService<T> service = new AnnotationLocalServiceBinder().read(type);
        service.setManager(new DefaultServiceManager<T>(service, type) {
            @Override
            protected T createServiceInstance() {
                return instance;
            }
        });
        return service;
    }

    /** The position in ms; at the media's end the renderer stops. */
    private synchronized long position() {
        long now = state == TransportState.PLAYING ? offset + System.currentTimeMillis() - playingSince : offset;
        if (durationSeconds > 0 && now >= durationSeconds * 1000) {
            state = TransportState.STOPPED;
            offset = 0;
            return durationSeconds * 1000;
        }
        return now;
    }

    private void fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            CRC32 crc = new CRC32();
            long bytes = 0;
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; bytes += n) {
                    crc.update(buffer, 0, n);
                }
            }
            box.print("dlna: got " + url + ": " + bytes + " bytes, " + connection.getContentType() + ", crc32 " + Long.toHexString(crc.getValue()));
        } catch (Exception e) {
            box.print("dlna: could not fetch " + url + ": " + e);
        }
    }

    /** LastChange events of the two services; jUPnP's jar lacks their schemas, so none is read. */
    private class Transport extends AbstractAVTransportService {
        Transport() {
            super(new LastChange(new AVTransportLastChangeParser() {
                @Override
                protected Source[] getSchemaSources() {
                    return null;
                }
            }));
        }

        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return INSTANCES;
        }

        @Override
        public void setAVTransportURI(UnsignedIntegerFourBytes instanceId, String currentURI, String currentURIMetaData) {
            synchronized (Renderer.this) {
                uri = currentURI;
                metadata = currentURIMetaData;
                state = TransportState.STOPPED;
                offset = 0;
                try {
                    durationSeconds = DeviceTypes.parseTime(new DIDLParser().parse(metadata).getItems().get(0).getFirstResource().getDuration());
                } catch (Exception e) {
                    durationSeconds = 0;
                }
            }
            box.print("dlna: set " + currentURI);
            Thread fetcher = new Thread(() -> fetch(currentURI), "box-dlna-fetch");
            fetcher.setDaemon(true);
            fetcher.start();
        }

        @Override
        public void setNextAVTransportURI(UnsignedIntegerFourBytes instanceId, String nextURI, String nextURIMetaData) throws AVTransportException {
            throw new AVTransportException(701, "no next media");
        }

        @Override
        public MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId) {
            return new MediaInfo(uri, metadata);
        }

        @Override
        public TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId) {
            position();
            return new TransportInfo(state);
        }

        @Override
        public PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId) {
            String relTime = DeviceTypes.formatSeekTime((int) (position() / 1000));
            return new PositionInfo(1, DeviceTypes.formatSeekTime((int) durationSeconds), metadata, uri, relTime, relTime, Integer.MAX_VALUE, Integer.MAX_VALUE);
        }

        @Override
        public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes instanceId) {
            return new DeviceCapabilities(new StorageMedium[]{StorageMedium.NETWORK});
        }

        @Override
        public TransportSettings getTransportSettings(UnsignedIntegerFourBytes instanceId) {
            return new TransportSettings();
        }

        @Override
        public void stop(UnsignedIntegerFourBytes instanceId) {
            synchronized (Renderer.this) {
                state = uri.isEmpty() ? TransportState.NO_MEDIA_PRESENT : TransportState.STOPPED;
                offset = 0;
            }
            box.print("dlna: stop");
        }

        @Override
        public void play(UnsignedIntegerFourBytes instanceId, String speed) throws AVTransportException {
            synchronized (Renderer.this) {
                if (uri.isEmpty()) {
                    throw new AVTransportException(701, "no media");
                }
                offset = position();
                playingSince = System.currentTimeMillis();
                state = TransportState.PLAYING;
            }
            box.print("dlna: play " + uri);
        }

        @Override
        public void pause(UnsignedIntegerFourBytes instanceId) {
            synchronized (Renderer.this) {
                offset = position();
                if (state == TransportState.PLAYING) {
                    state = TransportState.PAUSED_PLAYBACK;
                }
            }
            box.print("dlna: pause at " + DeviceTypes.formatSeekTime((int) (offset / 1000)));
        }

        @Override
        public void record(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            throw new AVTransportException(701, "cannot record");
        }

        @Override
        public void seek(UnsignedIntegerFourBytes instanceId, String unit, String target) {
            synchronized (Renderer.this) {
                offset = DeviceTypes.parseTime(target) * 1000L;
                playingSince = System.currentTimeMillis();
            }
            box.print("dlna: seek to " + target);
        }

        @Override
        public void next(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            throw new AVTransportException(701, "no next media");
        }

        @Override
        public void previous(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            throw new AVTransportException(701, "no previous media");
        }

        @Override
        public void setPlayMode(UnsignedIntegerFourBytes instanceId, String newPlayMode) {
        }

        @Override
        public void setRecordQualityMode(UnsignedIntegerFourBytes instanceId, String newRecordQualityMode) {
        }

        @Override
        protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes instanceId) {
            return state == TransportState.PLAYING
                    ? new TransportAction[]{TransportAction.Stop, TransportAction.Pause, TransportAction.Seek}
                    : new TransportAction[]{TransportAction.Play, TransportAction.Stop, TransportAction.Seek};
        }
    }

    private class Volume extends AbstractAudioRenderingControl {
        Volume() {
            super(new LastChange(new RenderingControlLastChangeParser() {
                @Override
                protected Source[] getSchemaSources() {
                    return null;
                }
            }));
        }

        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return INSTANCES;
        }

        @Override
        protected Channel[] getCurrentChannels() {
            return new Channel[]{Channel.Master};
        }

        @Override
        public boolean getMute(UnsignedIntegerFourBytes instanceId, String channelName) {
            return mute;
        }

        @Override
        public void setMute(UnsignedIntegerFourBytes instanceId, String channelName, boolean desiredMute) {
            mute = desiredMute;
            box.print("dlna: mute " + mute);
        }

        @Override
        public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes instanceId, String channelName) {
            return new UnsignedIntegerTwoBytes(volume);
        }

        @Override
        public void setVolume(UnsignedIntegerFourBytes instanceId, String channelName, UnsignedIntegerTwoBytes desiredVolume) {
            volume = desiredVolume.getValue().intValue();
            box.print("dlna: volume " + volume);
        }
    }
}
