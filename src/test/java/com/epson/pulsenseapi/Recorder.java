/*
 * Implements every library callback the tests use. Each call appends one string to events, which
 * LibraryTestBase.runUntil matches exactly, and each delivered model is appended to models in
 * arrival order. A string is the method name plus its arguments; a progress call with 2 and 5, for
 * example, becomes "onProgress 2/5".
 */
package com.epson.pulsenseapi;

import com.epson.pulsenseapi.ble.callback.BleScanCallback;
import com.epson.pulsenseapi.ble.callback.BleStateChangedCallback;
import com.epson.pulsenseapi.ble.callback.ConnectPeripheralCallback;
import com.epson.pulsenseapi.ble.callback.RequestDifferenceEnumerateDataClassCallback;
import com.epson.pulsenseapi.ble.callback.RequestEnumerateDataClassCallback;
import com.epson.pulsenseapi.ble.callback.RequestGetDataClassCallback;
import com.epson.pulsenseapi.ble.callback.RequestGetDataClassIndexesRangeCallback;
import com.epson.pulsenseapi.ble.callback.RequestResetDeviceCallback;
import com.epson.pulsenseapi.ble.callback.RequestSetDataClassCallback;
import com.epson.pulsenseapi.ble.callback.RequestSetFactoryModeCallback;
import com.epson.pulsenseapi.ble.constant.LocalError;
import com.epson.pulsenseapi.model.IBinaryModel;
import com.epson.pulsenseview.wellnesscommunication.bluetooth.Peripheral;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's side of every callback: records each call as a line, and each model handed out.
 */
class Recorder implements BleScanCallback, BleStateChangedCallback, ConnectPeripheralCallback,
        RequestGetDataClassCallback, RequestSetDataClassCallback, RequestEnumerateDataClassCallback,
        RequestDifferenceEnumerateDataClassCallback, RequestGetDataClassIndexesRangeCallback,
        RequestResetDeviceCallback, RequestSetFactoryModeCallback {

    /**
     * Duplicates are kept, one line per call, in call order.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Filled only by the model-bearing onSuccess and both onEnumerate overloads.
     */
    final List<IBinaryModel> models = new ArrayList<>();

    @Override
    public void onScan(Peripheral peripheral) {
        events.add("onScan " + peripheral.getName());
    }

    @Override
    public void onEnabled() {
        events.add("onEnabled");
    }

    @Override
    public void onDisabled() {
        events.add("onDisabled");
    }

    @Override
    public void onConnected() {
        events.add("onConnected");
    }

    @Override
    public void onDisconnected() {
        events.add("onDisconnected");
    }

    @Override
    public void onError(LocalError error) {
        // The text after the space is whatever LocalError's toString gives.
        events.add("onError " + error);
    }

    @Override
    public void onCancel() {
        events.add("onCancel");
    }

    @Override
    public void onSuccess() {
        events.add("onSuccess");
    }

    @Override
    public void onSuccess(IBinaryModel model) {
        models.add(model);
        // Both onSuccess overloads record the same bare line, so a test tells them apart only
        // through models.
        events.add("onSuccess");
    }

    @Override
    public void onSuccess(int earliestIndex, int latestIndex) {
        // Records the earliest index first, then the latest.
        events.add("onSuccess " + earliestIndex + " " + latestIndex);
    }

    @Override
    public void onStartEnumerate(int count) {
        events.add("onStartEnumerate " + count);
    }

    @Override
    public void onProgress(int current, int count) {
        events.add("onProgress " + current + "/" + count);
    }

    @Override
    public void onEnumerate(IBinaryModel model) {
        models.add(model);
        events.add("onEnumerate");
    }

    @Override
    public void onEnumerate(IBinaryModel model, int earliestIndex, int index) {
        models.add(model);
        // Records the earliest index before the index of this model.
        events.add("onEnumerate " + earliestIndex + " " + index);
    }

    @Override
    public void onFinishEnumerate() {
        events.add("onFinishEnumerate");
    }
}
