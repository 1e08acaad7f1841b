package com.rennovex.libapkupgrade.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The part every app store server answer has: its status code (200 found, 705 nothing newer,
 * anything else an error) and the server's message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponseWrapper {
    public int statusCode;

    public String msg;
}
