/*
 * Contract for a command that states the service level it needs, runs against a
 * WellnessCommunication, can be cancelled and reports failures; the nested callback receives the
 * finishing LocalError.
 */
package com.epson.pulsenseapi.command;

import com.epson.pulsenseapi.ble.constant.LocalError;
import com.epson.pulsenseview.wellnesscommunication.WellnessCommunication;

public interface IRequestCommand {
    int LOW_SPEED_MODE_STANDBY  = 0x3;
    int HIGH_SPEED_MODE_STANDBY = 0x7;

    int getRequiredServiceLevel();
    void execute(WellnessCommunication communication);
    void cancel(WellnessCommunication communication);
    void failure(LocalError error);

    interface RequestCommandCallback {
        void onFinish(LocalError localError);
    }
}
