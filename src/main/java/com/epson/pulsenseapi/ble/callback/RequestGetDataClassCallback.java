package com.epson.pulsenseapi.ble.callback;

import com.epson.pulsenseapi.ble.constant.LocalError;
import com.epson.pulsenseapi.model.IBinaryModel;

/**
 * Receives the result of a get data class request.
 */
public interface RequestGetDataClassCallback {

    void onSuccess(IBinaryModel model);

    void onError(LocalError error);

    /**
     * Also called when cancelCommand comes before the request has started.
     */
    void onCancel();
}
