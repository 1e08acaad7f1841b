package com.rennovex.andisplay.android.service;

import unnamed.ConnectionError;

/**
 * A request the box sent on the control link: its command and 12-byte payload.
 */
public class ControlMessage {
    public final byte command;
    public final byte[] payload;

    public ControlMessage(ConnectionError request) {
        command = request.command;
        payload = request.payload;
    }
}
