package com.rennovex.andisplay.dlna.dmp;

/**
 * A UPnP media renderer found on the network (the box's renderer). Not finished yet: only as far as
 * RemoteControlActivity needs it to compile.
 */
public class DmpDevice {
}
