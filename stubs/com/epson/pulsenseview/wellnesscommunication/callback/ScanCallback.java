package com.epson.pulsenseview.wellnesscommunication.callback;

import com.epson.pulsenseview.wellnesscommunication.bluetooth.Peripheral;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;

/**
 * Part of the stand-in for the outside wellness communication library (see README.md).
 * Receives each peripheral that a scan finds, or the scan's error.
 */
public interface ScanCallback {

    void onScan(Peripheral peripheral, byte[] advertiseData, Result result);
}
