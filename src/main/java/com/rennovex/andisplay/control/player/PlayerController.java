package com.rennovex.andisplay.control.player;

import android.content.Context;

import com.rennovex.andisplay.dlna.dmp.DmpDevice;

import org.jupnp.android.AndroidUpnpService;

/**
 * Plays a URI on the box's renderer (DmpDevice) through UPnP AVTransport. Not finished yet: only as
 * far as RemoteControlActivity needs it to compile; play does nothing.
 */
public class PlayerController {

    public PlayerController(Context context, int type, DmpDevice device, AndroidUpnpService upnpService, String uri, String metaData) {
    }

    public void play(String mimeType) {
    }
}
