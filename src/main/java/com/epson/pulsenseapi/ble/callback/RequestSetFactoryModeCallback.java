package com.epson.pulsenseapi.ble.callback;

import com.epson.pulsenseapi.ble.constant.LocalError;

/**
 * Receives the result of a set factory mode request.
 */
public interface RequestSetFactoryModeCallback {

    /**
     * Called once the wristband is in factory mode; there is no cancel callback.
     */
    void onSuccess();

    void onError(LocalError error);
}
