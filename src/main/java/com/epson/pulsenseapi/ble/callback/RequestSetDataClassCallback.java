package com.epson.pulsenseapi.ble.callback;

import com.epson.pulsenseapi.ble.constant.LocalError;

/**
 * Receives the result of a set data class request.
 */
public interface RequestSetDataClassCallback {

    void onSuccess();

    /**
     * Writing a FirmwareInformation model back ends here, and the next command still runs.
     */
    void onError(LocalError error);

    void onCancel();
}
