package com.epson.pulsenseapi.command;

import com.epson.pulsenseapi.ble.callback.RequestGetDataClassCallback;
import com.epson.pulsenseapi.ble.constant.DataClassId;
import com.epson.pulsenseapi.ble.constant.LocalError;
import com.epson.pulsenseapi.model.BinaryModelFactory;
import com.epson.pulsenseapi.model.IBinaryModel;
import com.epson.pulsenseview.wellnesscommunication.WellnessCommunication;
import com.epson.pulsenseview.wellnesscommunication.callback.CompletionCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.DataClassProgressCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;

import java.nio.ByteBuffer;

/**
 * Command to get data class value.
 * When run, get and return one data object.
 */
public class RequestGetDataClassCommand implements IRequestCommand{
	private DataClassId mDataClassId;
	private RequestCommandCallback mRequestCommandCallback;
	private RequestGetDataClassCallback mRequestGetDataCallback;
	private boolean mCancelled;
	private boolean mExecuting;
	// Set when a cancel finished the command while a request was running.
	private boolean mAborted;
	
	/**
	 * Create instance of RequestGetDataClassCommand
	 * @param dataClassId	data class id
	 * @param requestCommandCallback	callback called after this command
	 * @param requestGetDataClassCallback	callback called to request parameters
	 */
	public RequestGetDataClassCommand(DataClassId dataClassId, RequestCommandCallback requestCommandCallback, RequestGetDataClassCallback requestGetDataClassCallback){
		mDataClassId = dataClassId;
		mRequestCommandCallback = requestCommandCallback;
		mRequestGetDataCallback = requestGetDataClassCallback;
		mCancelled = false;
		mExecuting = false;
	}

	@Override
	public int getRequiredServiceLevel(){
		return HIGH_SPEED_MODE_STANDBY;
	}

	@Override
	public void execute(final WellnessCommunication communication) {
		if (mCancelled) {
			// execute cancellation
			if (mRequestGetDataCallback != null) {
				mRequestGetDataCallback.onCancel();
			}
			mRequestCommandCallback.onFinish(LocalError.ERROR_NONE);
			mCancelled = false;
			return;
		}

		mExecuting = true;

		// The buffer is sized from the data class, so received chunks must not exceed that size.
		final ByteBuffer buffer = ByteBuffer.allocate(mDataClassId.getDataClassSize());
		
		// get data class body
		communication.requestDataClassBody(mDataClassId.getDataClassId(), 0, 0, mDataClassId.getDataClassSize(), new DataClassProgressCallback<byte[]> () {

			@Override
			public void onProgress(int dataClassId, byte[] value, boolean completed, Result result) {
				if (result.isSuccess()) {
					buffer.put(value);
				}
				
				if (result.isSuccess() && completed) {
					// execute succeeded
					mExecuting = false;
					// The command callback is told before the model is built and handed out.
					mRequestCommandCallback.onFinish(LocalError.ERROR_NONE);
					IBinaryModel model = null;
					Class<? extends IBinaryModel> modelClass = DataClassId.dataClassIdToModelClass(mDataClassId);
					// Classes with no model type yield a null model in onSuccess.
					if (modelClass != null) {
						model = BinaryModelFactory.create(modelClass, buffer.array());
					}
					if (mRequestGetDataCallback != null) {
						mRequestGetDataCallback.onSuccess(model);
					}

				} else if (!result.isSuccess()) {
					// execute failure
					mExecuting = false;
					failure(LocalError.resultToLocalError(result));
				}
			}
		});
	}

	@Override
	public void cancel(final WellnessCommunication communication) {
		mCancelled = true;
		if (mExecuting) {
			// execute cancellation
			communication.cancelCommand(new CompletionCallback(){

				@Override
				public void onComplete(Result result) {
					if (mRequestGetDataCallback != null) {
						mRequestGetDataCallback.onCancel();
					}
				}
			});
			// Finishes at once; onCancel follows when cancelCommand completes.
			mAborted = true;
			mRequestCommandCallback.onFinish(LocalError.ERROR_NONE);
			mCancelled = false;	
		}
	}

	@Override
	public void failure(LocalError error){
		// The request that the cancel aborted fails afterwards; the cancel has finished the command.
		if (mAborted) {
			return;
		}
		// notify failure
		mRequestCommandCallback.onFinish(error);
		if(mRequestGetDataCallback != null){
			// Failures after cancel are reported as a cancel.
			if(mCancelled){
				mRequestGetDataCallback.onCancel();
			}else{
				mRequestGetDataCallback.onError(error);
			}
		}
	}

}
