package com.epson.pulsenseapi.ble.callback;

import com.epson.pulsenseapi.ble.constant.LocalError;

/**
 * Receives the first and last index of a data class, -1 for both when it is empty.
 */
public interface RequestGetDataClassIndexesRangeCallback {

    /**
     * Indexes wrap, so earliestIndex may exceed latestIndex, as 2047 and 1.
     */
    void onSuccess(int earliestIndex, int latestIndex);

    void onError(LocalError error);

    void onCancel();
}
