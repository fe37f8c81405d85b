package com.epson.pulsenseview.wellnesscommunication.callback;

import com.epson.pulsenseview.wellnesscommunication.bluetooth.Peripheral;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;

/**
 * Part of the stand-in for the outside wellness communication library (see README.md).
 * Receives the result of a connect.
 */
public interface ConnectCallback {

    void onConnect(Peripheral peripheral, Result result);
}
