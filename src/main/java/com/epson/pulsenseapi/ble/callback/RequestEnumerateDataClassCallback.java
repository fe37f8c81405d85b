package com.epson.pulsenseapi.ble.callback;

import com.epson.pulsenseapi.ble.constant.LocalError;
import com.epson.pulsenseapi.model.IBinaryModel;

/**
 * Receives the data objects not yet uploaded, one by one.
 */
public interface RequestEnumerateDataClassCallback {

    void onStartEnumerate(int count);

    /**
     * Comes before each onEnumerate, with current counting from 1; count may be 0.
     */
    void onProgress(int current, int count);

    void onEnumerate(IBinaryModel model);

    void onFinishEnumerate();

    void onError(LocalError error);

    void onCancel();
}
