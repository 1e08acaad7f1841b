package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.rennovex.quickshare.phone.R;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.avtransport.callback.GetPositionInfo;
import org.jupnp.support.avtransport.callback.GetTransportInfo;
import org.jupnp.support.avtransport.callback.Pause;
import org.jupnp.support.avtransport.callback.Play;
import org.jupnp.support.avtransport.callback.Seek;
import org.jupnp.support.avtransport.callback.SetAVTransportURI;
import org.jupnp.support.avtransport.callback.Stop;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.renderingcontrol.callback.GetVolume;
import org.jupnp.support.renderingcontrol.callback.SetVolume;

/**
 * Plays one URL of the local media server on the box's media renderer (AVTransport and
 * RenderingControl). While the media plays it reports the renderer's position every second in a
 * "com.zxt.droiddlna.action.play.update" broadcast (TrackDuration, RelTime), and "...action.stop"
 * once the renderer stops. mediaType: 1 photo, 2 audio, 3 video or document.
 */
public class DlnaPlayController {
    public static final String PERMISSION = "com.rennovex.andisplay.safeBroadcastReceiver";
    public static final int VOLUME_STEP = 5;
    /** Set when a player screen leaves; no position is reported then. */
    public static boolean stopped;
    /** Only the last controller started reports positions. */
    private static DlnaPlayController current;

    private final Context context;
    private final int mediaType;
    private final AndroidUpnpService upnpService;
    private final Service avTransport;
    private final Service renderingControl;
    private final String uri;
    private final String metadata;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable reportTask = this::report;
    private boolean playing;

    public DlnaPlayController(Context context, int mediaType, DeviceItem device, AndroidUpnpService upnpService, String uri, String metadata) {
        this.context = context;
        this.mediaType = mediaType;
        this.upnpService = upnpService;
        this.avTransport = device == null ? null : device.getDevice().findService(new UDAServiceType("AVTransport"));
        this.renderingControl = device == null ? null : device.getDevice().findService(new UDAServiceType("RenderingControl"));
        this.uri = uri;
        this.metadata = metadata;
    }

    /** Gives the renderer the URL with its metadata, then plays it. */
    public void start(String mimeType) {
        if (missing(avTransport)) return;
        current = this;
        execute(new SetAVTransportURI(avTransport, uri, metadata) {
            @Override
            public void success(ActionInvocation invocation) {
                resume();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                failed(message);
            }
        });
    }

    public void resume() {
        if (missing(avTransport)) return;
        execute(new Play(avTransport) {
            @Override
            public void success(ActionInvocation invocation) {
                broadcast(new Intent("com.zxt.droiddlna.action.play"));
                if (mediaType != 1 && !playing) {
                    playing = true;
                    handler.removeCallbacks(reportTask);
                    handler.post(reportTask);
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                failed(message);
            }
        });
    }

    public void pause() {
        if (missing(avTransport)) return;
        execute(new Pause(avTransport) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                failed(message);
            }
        });
    }

    /** Stops the renderer; once stopped, this controller reports no more. */
    public void stop(boolean stopReports) {
        if (missing(avTransport)) return;
        if (stopReports) {
            playing = false;
            handler.removeCallbacks(reportTask);
        }
        execute(new Stop(avTransport) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                failed(message);
            }
        });
    }

    /** relTime: "h:mm:ss" from the start. */
    public void seek(String relTime) {
        if (missing(avTransport)) return;
        execute(new Seek(avTransport, relTime) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                failed(message);
            }
        });
    }

    /** up: 1 raises the renderer's volume by VOLUME_STEP, 0 lowers it. */
    public void adjustVolume(final int up) {
        if (missing(renderingControl)) return;
        upnpService.getControlPoint().execute(new GetVolume(renderingControl) {
            @Override
            public void received(ActionInvocation invocation, int volume) {
                long target = Math.max(0, Math.min(100, volume + (up == 1 ? VOLUME_STEP : -VOLUME_STEP)));
                upnpService.getControlPoint().execute(new SetVolume(renderingControl, target) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                        failed(message);
                    }
                });
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                failed(message);
            }
        });
    }

    /** Asks the renderer for its position and state, and asks again a second later. */
    private void report() {
        if (!playing || stopped || current != this) {
            return;
        }
        upnpService.getControlPoint().execute(new GetPositionInfo(avTransport) {
            @Override
            public void received(ActionInvocation invocation, PositionInfo positionInfo) {
                broadcast(new Intent("com.zxt.droiddlna.action.play.update")
                        .putExtra("TrackDuration", positionInfo.getTrackDuration())
                        .putExtra("RelTime", positionInfo.getRelTime()));
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                Log.e("DlnaPlayController", "position: " + message);
            }
        });
        upnpService.getControlPoint().execute(new GetTransportInfo(avTransport) {
            @Override
            public void received(ActionInvocation invocation, TransportInfo transportInfo) {
                if (transportInfo.getCurrentTransportState() == TransportState.STOPPED && playing) {
                    playing = false;
                    broadcast(new Intent("com.zxt.droiddlna.action.stop"));
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                Log.e("DlnaPlayController", "transport state: " + message);
            }
        });
        handler.postDelayed(reportTask, 1000);
    }

    private void execute(ActionCallback callback) {
        upnpService.getControlPoint().execute(callback);
    }

    /** With no renderer (or no such service on it) the code's message shows and nothing is sent. */
    private boolean missing(Service service) {
        if (service == null) {
            handler.post(() -> Toast.makeText(context, R.string.toast_dlna_failed, Toast.LENGTH_SHORT).show());
        }
        return service == null;
    }

    private void failed(String message) {
        Log.e("DlnaPlayController", uri + ": " + message);
        broadcast(new Intent(mediaType == 2 ? "com.zxt.droiddlna.action.audio.play.error" : "com.zxt.droiddlna.action.video.play.error"));
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()), PERMISSION);
    }
}
