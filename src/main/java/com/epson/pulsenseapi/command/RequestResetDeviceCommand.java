/*
 * Sends a reset to the device when executed, then reports the outcome first to the command
 * callback and, if one was given, to the reset callback as success or error. Cancel does nothing
 * here. failure reports the same way but also drops the reset callback.
 */
package com.epson.pulsenseapi.command;

import com.epson.pulsenseapi.ble.callback.RequestResetDeviceCallback;
import com.epson.pulsenseapi.ble.constant.LocalError;
import com.epson.pulsenseview.wellnesscommunication.WellnessCommunication;
import com.epson.pulsenseview.wellnesscommunication.callback.CompletionCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;

/**
 * Reset the device.
 */
public class RequestResetDeviceCommand implements IRequestCommand{

	private RequestCommandCallback mRequestCommandCallback;
	private RequestResetDeviceCallback mRequestResetDeviceCallback;
	
	/**
	 * Create instance of RequestResetDeviceCommand
	 * @param requestCommandCallback	callback called after this command
	 * @param requestResetDeviceCallback	callback called to request parameter
	 */
	public RequestResetDeviceCommand(RequestCommandCallback requestCommandCallback, RequestResetDeviceCallback requestResetDeviceCallback){
		mRequestCommandCallback = requestCommandCallback;
		mRequestResetDeviceCallback = requestResetDeviceCallback;
	}

	@Override
	public int getRequiredServiceLevel(){
		return HIGH_SPEED_MODE_STANDBY;
	}

	@Override
	public void execute(final WellnessCommunication communication) {
		// execute reset device
		communication.sendResetCommand(new CompletionCallback() {

			@Override
			public void onComplete(Result result) {

				// notify result
				mRequestCommandCallback.onFinish(LocalError.resultToLocalError(result));
				// The command callback is told before this check, so the command finishes even
				// when no reset callback was given.
				if (mRequestResetDeviceCallback == null) {
					return;
				}
				if (result.isSuccess()) {
					mRequestResetDeviceCallback.onSuccess();
				} else {
					// The Result is converted again here, giving the same error that was passed to
					// the command callback.
					mRequestResetDeviceCallback.onError(LocalError.resultToLocalError(result));
				}

			}
		});
	}

	/**
	 * Cancel neither sends anything to the device nor changes any state, so a reset already sent
	 * is not stopped.
	 */
	@Override
	public void cancel(final WellnessCommunication communication) {
		// nothing to do for cancellation
	}

	@Override
	public void failure(LocalError error){
		// notify failure
		mRequestCommandCallback.onFinish(error);
		if(mRequestResetDeviceCallback != null){
			mRequestResetDeviceCallback.onError(error);
			// Clearing the reference means a later failure call, or a later reset completion,
			// still reaches the command callback but no longer the reset callback.
			mRequestResetDeviceCallback = null;
		}
	}

}
