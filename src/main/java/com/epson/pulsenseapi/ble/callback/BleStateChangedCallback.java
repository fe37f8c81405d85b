package com.epson.pulsenseapi.ble.callback;

import com.epson.pulsenseapi.ble.constant.LocalError;

/**
 * Receives the changes of the Bluetooth state.
 */
public interface BleStateChangedCallback {

    /**
     * Only the fully-on state calls this; the turning-on state reports nothing.
     */
    void onEnabled();

    void onDisabled();

    void onError(LocalError error);
}
