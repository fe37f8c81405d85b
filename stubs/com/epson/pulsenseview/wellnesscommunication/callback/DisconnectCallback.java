package com.epson.pulsenseview.wellnesscommunication.callback;

import com.epson.pulsenseview.wellnesscommunication.constant.Result;

/**
 * Part of the stand-in for the outside wellness communication library (see README.md).
 * Hears a link that the peripheral dropped.
 */
public interface DisconnectCallback {

    void onDisconnect(Result result);
}
