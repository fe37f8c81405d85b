package com.epson.pulsenseapi.ble.callback;

import com.epson.pulsenseapi.ble.constant.LocalError;

/**
 * Receives the result of a reset device request.
 */
public interface RequestResetDeviceCallback {

    void onSuccess();

    /**
     * Reached with BLE_COMMAND_IS_BUSY while another command still runs.
     */
    void onError(LocalError error);
}
