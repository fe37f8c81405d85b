package com.epson.pulsenseapi.ble.callback;

import com.epson.pulsenseapi.ble.constant.LocalError;
import com.epson.pulsenseview.wellnesscommunication.bluetooth.Peripheral;

/**
 * Receives the peripherals found by a scan.
 */
public interface BleScanCallback {

    /**
     * Not called for a name the scan does not accept: XX-600 and nameless wristbands stay silent.
     */
    void onScan(Peripheral peripheral);

    /**
     * Called instead of onScan when a scan is already running or Bluetooth is off.
     */
    void onError(LocalError error);
}
