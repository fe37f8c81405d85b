package com.epson.pulsenseapi.command;

import com.epson.pulsenseapi.ble.callback.RequestGetDataClassIndexesRangeCallback;
import com.epson.pulsenseapi.ble.constant.DataClassId;
import com.epson.pulsenseapi.ble.constant.LocalError;
import com.epson.pulsenseview.wellnesscommunication.WellnessCommunication;
import com.epson.pulsenseview.wellnesscommunication.callback.CompletionCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.DataClassResultCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.IndexTableFilter;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;

import java.util.List;

/**
 * Command to get first and last index of the data class.
 * When run, get and return first and last index of the data objects.
 * If there is no data objects, return -1 for both indexes.
 */
public class RequestGetDataClassIndexesRangeCommand implements IRequestCommand{
	private static final int INDEX_NO_DATA = -1;
	private DataClassId mDataClassId;
	private RequestCommandCallback mRequestCommandCallback;
	private RequestGetDataClassIndexesRangeCallback mRequestGetDataClassIndexesRangeCallback;
	private boolean mCancelled;
	private boolean mExecuting;
	// Set when a cancel finished the command while a request was running.
	private boolean mAborted;
	
	/**
	 * Create instance of RequestGetDataClassIndexesRangeCommand
	 * @param dataClassId	data class id
	 * @param requestCommandCallback	callback called after this command
	 * @param requestGetDataClassIndexesRangeCallback	callback called to request parameters
	 */
	public RequestGetDataClassIndexesRangeCommand(DataClassId dataClassId, RequestCommandCallback requestCommandCallback, RequestGetDataClassIndexesRangeCallback requestGetDataClassIndexesRangeCallback){
		mDataClassId = dataClassId;
		mRequestCommandCallback = requestCommandCallback;
		mRequestGetDataClassIndexesRangeCallback = requestGetDataClassIndexesRangeCallback;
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
			if (mRequestGetDataClassIndexesRangeCallback != null) {
				mRequestGetDataClassIndexesRangeCallback.onCancel();
			}
			mRequestCommandCallback.onFinish(LocalError.ERROR_NONE);
			mCancelled = false;
			return;
		}

		mExecuting = true;

		// get number of all records of the data class
		communication.requestNumberOfDataClassRecords(mDataClassId.getDataClassId(), new DataClassResultCallback<Integer>() {

			@Override
			public void onComplete(int dataClassId, Integer numberOfRecords, Result result) {
				if (result.isSuccess()) {
					// get index table of the data class
					requestDataClassIndexTable(communication, numberOfRecords);
				} else {
					// execute failure
					mExecuting = false;
					failure(LocalError.resultToLocalError(result));
				}
			}
		});

	}

	/**
	 * Get index table of the data class
	 * @param communication	WellnessCommunication instance
	 * @param numberOfRecords	number of all data objects of the data class
	 */
	private void requestDataClassIndexTable(WellnessCommunication communication, int numberOfRecords){

		// get index table of the data class
		communication.requestDataClassIndexTable(mDataClassId.getDataClassId(), IndexTableFilter.None, numberOfRecords, new DataClassResultCallback<List<Integer>>() {

			@Override
			public void onComplete(int dataClassId, List<Integer> indexes, Result result) {
				if (result.isSuccess()) {
					int earliestIndex, latestIndex;
					// An empty table gives -1 for both ends, so callers must check for -1 before
					// using the range.
					if (indexes.isEmpty()) {
						// no data, return -1 for both indexes
						earliestIndex = INDEX_NO_DATA;
						latestIndex = INDEX_NO_DATA;
					} else {
						// return first and last index
						earliestIndex = indexes.get(0);
						latestIndex = indexes.get(indexes.size() - 1);
					}
					// execute succeeded
					mRequestCommandCallback.onFinish(LocalError.ERROR_NONE);
					if (mRequestGetDataClassIndexesRangeCallback != null) {
						// mExecuting is cleared only when a range callback exists.
						mExecuting = false;
						mRequestGetDataClassIndexesRangeCallback.onSuccess(earliestIndex, latestIndex);
					}
				} else {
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
					if (mRequestGetDataClassIndexesRangeCallback != null) {
						mRequestGetDataClassIndexesRangeCallback.onCancel();
					}
				}
			});
			// The command ends without waiting for cancelCommand; onCancel follows later.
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
		if(mRequestGetDataClassIndexesRangeCallback != null){
			// A failure after cancel reaches the caller as onCancel.
			if(mCancelled){
				mRequestGetDataClassIndexesRangeCallback.onCancel();
			}else{
				mRequestGetDataClassIndexesRangeCallback.onError(error);
			}
		}
	}

}
