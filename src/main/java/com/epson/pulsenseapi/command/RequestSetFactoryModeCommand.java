/*
 * Sends the set-factory-mode request to the device and relays its outcome both to the command
 * queue and to the caller's callback.
 */
package com.epson.pulsenseapi.command;

import com.epson.pulsenseapi.ble.callback.RequestSetFactoryModeCallback;
import com.epson.pulsenseapi.ble.constant.LocalError;
import com.epson.pulsenseview.wellnesscommunication.WellnessCommunication;
import com.epson.pulsenseview.wellnesscommunication.callback.CompletionCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.ErrorCode;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;

public class RequestSetFactoryModeCommand implements IRequestCommand {
    private RequestCommandCallback mRequestCommandCallback;
    private RequestSetFactoryModeCallback mRequestSetFactoryModeCallbackk;

    public RequestSetFactoryModeCommand(RequestCommandCallback callback,
                                        RequestSetFactoryModeCallback setFactoryModeCallback) {

        mRequestCommandCallback = callback;
        mRequestSetFactoryModeCallbackk = setFactoryModeCallback;
    }

    @Override
    public int getRequiredServiceLevel() {

        return HIGH_SPEED_MODE_STANDBY;
    }

    @Override
    public void execute(WellnessCommunication wellnessCommunication) {
        wellnessCommunication.sendSetFactoryMode(new CompletionCallback() {

            @Override
            public void onComplete(Result result) {

				mRequestCommandCallback.onFinish(LocalError.resultToLocalError(result));
                // The queue always receives the converted result, but the caller hears onSuccess
                // both on success and on CommandTimeoutError, so a timed-out request is reported
                // to the caller as a success.
                if (result.isSuccess() || result.getErrorCode() == ErrorCode.CommandTimeoutError) {

                    mRequestSetFactoryModeCallbackk.onSuccess();
                } else {
                    mRequestSetFactoryModeCallbackk.onError(LocalError.resultToLocalError(result));
                }
            }
        });
    }

    /**
     * Left empty: no abort is sent, so a running request still ends through onComplete.
     */
    @Override
    public void cancel(WellnessCommunication wellnessCommunication) {

    }

    @Override
    public void failure(LocalError error) {

        mRequestCommandCallback.onFinish(error);
        if (mRequestSetFactoryModeCallbackk != null) {
            mRequestSetFactoryModeCallbackk.onError(error);
            // Clearing the callback means repeated failures call onError at most once, though the
            // queue is told of each one.
            mRequestSetFactoryModeCallbackk = null;
        }
    }
}
