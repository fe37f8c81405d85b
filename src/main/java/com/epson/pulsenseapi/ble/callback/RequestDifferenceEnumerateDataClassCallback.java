package com.epson.pulsenseapi.ble.callback;

import com.epson.pulsenseapi.ble.constant.LocalError;
import com.epson.pulsenseapi.model.IBinaryModel;

/**
 * Receives the data objects after a known index, one by one, with the first and the current index.
 */
public interface RequestDifferenceEnumerateDataClassCallback {

    void onStartEnumerate(int count);

    void onProgress(int current, int count);

    /**
     * earliestIndex stays the first index sent in this run, while index is this record's: after a
     * stored latest of 6 they are 7, 7 then 7, 8.
     */
    void onEnumerate(IBinaryModel model, int earliestIndex, int index);

    void onFinishEnumerate();

    void onError(LocalError error);

    void onCancel();
}
