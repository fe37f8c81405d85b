package com.epson.pulsenseapi.ble.callback;

import com.epson.pulsenseapi.ble.constant.LocalError;

/**
 * Receives the connection state of the registered peripheral.
 */
public interface ConnectPeripheralCallback {

    void onConnected();

    /**
     * Also called when the link drops by itself, before the library reconnects.
     */
    void onDisconnected();

    void onError(LocalError error);
}
