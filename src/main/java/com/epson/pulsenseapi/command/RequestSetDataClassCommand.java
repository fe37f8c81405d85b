/*
 * Writes one binary model's bytes into a device data class and reports the result twice: to the
 * command queue through onFinish, and to the optional caller callback. execute sends a single
 * request and waits on its progress reports. cancel either aborts that request or marks the
 * command so that the next execute ends at once. The three flags shared by these paths decide
 * which caller callback fires.
 */
package com.epson.pulsenseapi.command;

import com.epson.pulsenseapi.ble.callback.RequestSetDataClassCallback;
import com.epson.pulsenseapi.ble.constant.DataClassId;
import com.epson.pulsenseapi.ble.constant.LocalError;
import com.epson.pulsenseapi.model.IBinaryModel;
import com.epson.pulsenseview.wellnesscommunication.WellnessCommunication;
import com.epson.pulsenseview.wellnesscommunication.callback.CompletionCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.DataClassProgressCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;

public class RequestSetDataClassCommand implements IRequestCommand {
	
	private RequestCommandCallback mRequestCommandCallback;
	private RequestSetDataClassCallback mRequestSetDataCallback;
	private DataClassId mDataClassId;
	private IBinaryModel mModel;
	
	private boolean mCancelled;
	private boolean mExecuting;
	// Set when a cancel finished the command while a request was running.
	private boolean mAborted;

	public RequestSetDataClassCommand(IBinaryModel model, DataClassId classId, RequestCommandCallback callback, RequestSetDataClassCallback setDataCallback) {

		mModel = model;
		mDataClassId = classId;
		mRequestCommandCallback = callback;
		mRequestSetDataCallback = setDataCallback;
		mCancelled = false;
		mExecuting = false;
	}

	@Override
	public int getRequiredServiceLevel() {

		return HIGH_SPEED_MODE_STANDBY;
	}

	@Override
	public void execute(WellnessCommunication wellnessCommunication) {
		
		// A cancel that arrived before execute ran is honoured here: the caller hears onCancel,
		// the queue gets a clean finish, and the flag is cleared.
		if (mCancelled) {

			if (mRequestSetDataCallback != null) {

				mRequestSetDataCallback.onCancel();

			}
			
			mRequestCommandCallback.onFinish(LocalError.ERROR_NONE);
			mCancelled = false;
			return;
		}
		
		// A model with no bytes ends the command with UNKNOWN_ERROR: the queue callback is told it
		// finished, then the caller gets onError.
		if(mModel.getBytes() == null) {
			mRequestCommandCallback.onFinish(LocalError.UNKNOWN_ERROR);
			if (mRequestSetDataCallback != null) {

				mRequestSetDataCallback.onError(LocalError.UNKNOWN_ERROR);

			}
			return;
		}

		mExecuting = true;
		// The whole array goes in one request, from offset 0 for its full length; mExecuting stays
		// true until the progress callback reports completion or an error.
		wellnessCommunication.updateDataClassBody(mDataClassId.getDataClassId(), 0, mModel.getBytes(), 0, mModel.getBytes().length, new DataClassProgressCallback<Integer>() {

			@Override
			public void onProgress(int id, Integer writeSize, boolean finished, Result result) {
				
				// Successful reports with finished false are intermediate progress and are
				// ignored; only the final one finishes the command and calls onSuccess.
				if (result.isSuccess()) {
					
					if (finished) {
						
						mExecuting = false;
						mRequestCommandCallback.onFinish(LocalError.ERROR_NONE);
						if (mRequestSetDataCallback != null) {

							mRequestSetDataCallback.onSuccess();
							
						}
					}
				} else {
					
					mExecuting = false;
					failure(LocalError.resultToLocalError(result));
				}
			}
		});
	}

	
	@Override
	public void cancel(WellnessCommunication wellnessCommunication) {

		mCancelled = true;
		// While a request runs, the queue is released at once with ERROR_NONE, and mAborted turns
		// the later failure of that request into a no-op; the caller's onCancel waits until
		// cancelCommand completes.
		if (mExecuting) {

			wellnessCommunication.cancelCommand(new CompletionCallback() {

				@Override
				public void onComplete(Result result) {
					if (mRequestSetDataCallback != null) {

						mRequestSetDataCallback.onCancel();

					}
				}
			});

			mAborted = true;
			mRequestCommandCallback.onFinish(LocalError.ERROR_NONE);
			mCancelled = false;
		}
	}

	@Override
	public void failure(LocalError error) {
		// The request that the cancel aborted fails afterwards; the cancel has finished the command.
		if (mAborted) {
			return;
		}
		
		mRequestCommandCallback.onFinish(error);
		if (mRequestSetDataCallback != null) {

			// mCancelled is still set here only when cancel came while nothing was executing, so
			// the caller gets onCancel rather than onError.
			if (mCancelled) {
				
				mRequestSetDataCallback.onCancel();
			} else {
				
				mRequestSetDataCallback.onError(error);
			}
		}
	}
}
