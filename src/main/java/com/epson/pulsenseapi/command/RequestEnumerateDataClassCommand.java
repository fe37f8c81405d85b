package com.epson.pulsenseapi.command;

import com.epson.pulsenseapi.ble.callback.RequestEnumerateDataClassCallback;
import com.epson.pulsenseapi.ble.constant.DataClassId;
import com.epson.pulsenseapi.ble.constant.LocalError;
import com.epson.pulsenseapi.model.BinaryModelFactory;
import com.epson.pulsenseapi.model.IBinaryModel;
import com.epson.pulsenseview.wellnesscommunication.WellnessCommunication;
import com.epson.pulsenseview.wellnesscommunication.callback.CompletionCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.DataClassProgressCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.DataClassResultCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.IndexTableFilter;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;
import com.epson.pulsenseview.wellnesscommunication.constant.UploadFlag;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Get size and body of all not uploaded data objects of the data class.
 * When run, return the data objects one by one and mark each of them as uploaded.
 */
public class RequestEnumerateDataClassCommand implements IRequestCommand{

	/* Data class id for measurement summary and light measurement summary */
	private final static int MEASUREMENT_SUMMARY_ID = 0x5110;
	private final static int LIGHT_MEASUREMENT_SUMMARY_ID = 0x5111;
	private final static int MEASUREMENT_SUMMARY_SIZE = 128;
	private final static int LIGHT_MEASUREMENT_SUMMARY_SIZE = 128;
	private DataClassId mDataClassId;
	private ByteBuffer mDataBuffer;
	private RequestCommandCallback mRequestCommandCallback;
	private RequestEnumerateDataClassCallback mRequestEnumerateDataClassCallback;
	private List<Integer> mIndexes;
	private boolean mCancelled;
	private boolean mExecuting;
	// Set when a cancel finished the command while a request was running.
	private boolean mAborted;
	
	/**
	 * Create instance of RequestEnumerateDataClassCommand
	 * @param dataClassId	data class id
	 * @param requestCommandCallback	callback called after this command
	 * @param requestEnumerateDataClassCallback	callback called to each data object in order
	 */
	public RequestEnumerateDataClassCommand(DataClassId dataClassId, RequestCommandCallback requestCommandCallback, RequestEnumerateDataClassCallback requestEnumerateDataClassCallback){
		mDataClassId = dataClassId;
		mRequestCommandCallback = requestCommandCallback;
		mRequestEnumerateDataClassCallback = requestEnumerateDataClassCallback;
		mCancelled = false;
		mExecuting = false;
	}

	@Override
	public int getRequiredServiceLevel(){
		return HIGH_SPEED_MODE_STANDBY;
	}

	@Override
	public void execute(final WellnessCommunication communication) {
		// A cancel that arrived before execute ran is honoured here: no request is sent and the
		// command finishes without error.
		if (mCancelled) {
			// execute cancellation
			if (mRequestEnumerateDataClassCallback != null) {
				mRequestEnumerateDataClassCallback.onCancel();
			}
			mRequestCommandCallback.onFinish(LocalError.ERROR_NONE);
			// The flag is reset so a later execute of this instance runs normally.
			mCancelled = false;
			return;
		}

		mExecuting = true;

		// get not uploaded indexes
		communication.requestUnestimatedDataClassIndexTable(mDataClassId.getDataClassId(), IndexTableFilter.NotUploaded, new DataClassResultCallback<List<Integer>>() {

			@Override
			public void onComplete(int dataClassId, List<Integer> data, Result result) {

				if (result.isSuccess()) {
					mIndexes = data;
					// notify enumerate start
					if (mRequestEnumerateDataClassCallback != null) {
						mRequestEnumerateDataClassCallback.onStartEnumerate(mIndexes.size());
					}

					if (mIndexes.isEmpty()) {
						// execute succeeded
						mRequestCommandCallback.onFinish(LocalError.ERROR_NONE);
						if (mRequestEnumerateDataClassCallback != null) {
							mExecuting = false;
							mRequestEnumerateDataClassCallback.onFinishEnumerate();
						}
					} else {
						// get size and body of first index
						requestDataClassSizeAndBody(communication, dataClassId, 0);
					}
				} else {
					// execute failure
					mExecuting = false;
					failure(LocalError.resultToLocalError(result));
				}
			}
		});

	}

	/**
	 * Get size and body of the data object at the given position in mIndexes.
	 * @param communication	WellnessCommunication instance
	 * @param dataClassId	data class id
	 * @param indexOfIndexes	current index in mIndexes
	 */
	private void requestDataClassSizeAndBody(final WellnessCommunication communication, final int dataClassId, final int indexOfIndexes){

		final int index = mIndexes.get(indexOfIndexes);
		// get size of data class
		communication.requestDataClassSize(dataClassId, index, new DataClassResultCallback<Integer>() {

			@Override
			public void onComplete(int dataClassId, Integer data, Result result) {

				if (result.isSuccess()){

					// MeasurementLog and LightMeasurementLog are preceded by their summary data
					if (mDataClassId == DataClassId.MeasurementLog) {
						// The buffer holds the 128-byte summary followed by the log body, so a
						// 1000-byte log gets a 1128-byte buffer; the summary is fetched first so
						// it lands at offset 0.
						mDataBuffer = ByteBuffer.allocate(MEASUREMENT_SUMMARY_SIZE + data);
						// Passes the log size on so the log body is read after the summary, into
						// the same buffer.
						requestMeasurementSummaryDataClassBody(communication, indexOfIndexes, data);
					} else if(mDataClassId == DataClassId.LightMeasurementLog) { 
						// Same layout as the measurement log: 128 summary bytes first, then the
						// log body.
						mDataBuffer = ByteBuffer.allocate(LIGHT_MEASUREMENT_SUMMARY_SIZE + data);
						requestLightMeasurementSummaryDataClassBody(communication, indexOfIndexes, data);
					} else {
						// Other classes get a buffer of exactly the reported size, so chunks must
						// not add up to more than that or put() overflows.
						mDataBuffer = ByteBuffer.allocate(data);
						requestDataClassBody(communication, dataClassId, indexOfIndexes, data);
					}

				} else {
					// execute failure
					mExecuting = false;
					failure(LocalError.resultToLocalError(result));
				}
			}
		});

	}

	/**
	 * Get measurement summary data object for data class id MeasurementLog
	 * @param communication	WellnessCommunication instance
	 * @param indexOfIndexes	current index in mIndexes
	 * @param measureLogDataSize	size of measurement log data object in number of bytes
	 */
	private void requestMeasurementSummaryDataClassBody(final WellnessCommunication communication, final int indexOfIndexes, final int measureLogDataSize) {

		final int index = mIndexes.get(indexOfIndexes);
		
		// get measurement summary body
		communication.requestDataClassBody(MEASUREMENT_SUMMARY_ID, index, 0, MEASUREMENT_SUMMARY_SIZE, new DataClassProgressCallback<byte[]>() {

			@Override
			public void onProgress(int dataClassId, byte[] data, boolean completed, Result result) {
				if (result.isSuccess()) {
					// Chunks are appended in arrival order; a failed chunk writes nothing and the
					// failure branch below ends the command.
					mDataBuffer.put(data);
				}
				
				// Only the final successful chunk moves on, so the body read starts after the
				// whole summary is buffered.
				if (result.isSuccess() && completed) {
					// continue to next api call
					requestDataClassBody(communication, DataClassId.MeasurementLog.getDataClassId(), indexOfIndexes, measureLogDataSize);
				} else if (!result.isSuccess()) {
					// execute failure
					mExecuting = false;
					failure(LocalError.resultToLocalError(result));
				}
			}
		});
	}
	
	/**
	 * Get light measurement summary data object for data class id LightMeasurementLog
	 * @param communication	WellnessCommunication instance
	 * @param indexOfIndexes	current index in mIndexes
	 * @param measureLogDataSize	size of light measurement log data object in number of bytes
	 */
	private void requestLightMeasurementSummaryDataClassBody(final WellnessCommunication communication, final int indexOfIndexes, final int measureLogDataSize) {

		final int index = mIndexes.get(indexOfIndexes);
		
		// get light measurement summary body
		communication.requestDataClassBody(LIGHT_MEASUREMENT_SUMMARY_ID, index, 0, LIGHT_MEASUREMENT_SUMMARY_SIZE, new DataClassProgressCallback<byte[]> () {

			@Override
			public void onProgress(int dataClassId, byte[] data, boolean completed, Result result) {
				if (result.isSuccess()) {
					mDataBuffer.put(data);
				}

				if (result.isSuccess() && completed) {
					// continue to next api call
					requestDataClassBody(communication, DataClassId.LightMeasurementLog.getDataClassId(), indexOfIndexes, measureLogDataSize);
				} else if (!result.isSuccess()) {
					// execute failure
					mExecuting = false;
					failure(LocalError.resultToLocalError(result));
				}
			}
		});

	}
	
	/**
	 * Get data class body
	 * @param communication	WellnessCommunication instance
	 * @param dataClassId	data class id to get
	 * @param indexOfIndexes	current index in mIndexes
	 * @param size	size of data object in number of bytes
	 */
	private void requestDataClassBody(final WellnessCommunication communication, final int dataClassId, final int indexOfIndexes, final int size) {
		// A zero-size log still reports one model per index when a summary was read, so progress
		// counts stay in step with the index list; other classes report a null model here.
		if(size == 0){
			if(mRequestEnumerateDataClassCallback != null){
				IBinaryModel model = null;
				if (mDataClassId == DataClassId.MeasurementLog ||
						mDataClassId == DataClassId.LightMeasurementLog) {
					// The buffer then holds only the summary bytes, so the model is built from
					// them alone.
					model = BinaryModelFactory.create(DataClassId.dataClassIdToModelClass(mDataClassId), mDataBuffer.array());
				}
				mRequestEnumerateDataClassCallback.onProgress(indexOfIndexes + 1, mIndexes.size());
				mRequestEnumerateDataClassCallback.onEnumerate(model);
			}
			// The upload flag is still set for an empty object, so it is not offered again on the
			// next enumeration.
			updateUploadFlag(communication, dataClassId, indexOfIndexes);
			
			return;
		}
		
		final int index = mIndexes.get(indexOfIndexes);
		
		communication.requestDataClassBody(dataClassId, index, 0, size, new DataClassProgressCallback<byte[]>(){

			@Override
			public void onProgress(int dataClassId, byte[] data, boolean completed, Result result) {
				// Chunks are appended after any summary bytes already in the shared buffer.
				if (result.isSuccess()) {
					mDataBuffer.put(data);
				}
				
				if (result.isSuccess() && completed) {
					// notify the enumerated data object
					if (mRequestEnumerateDataClassCallback != null) {
						IBinaryModel model = BinaryModelFactory.create(DataClassId.dataClassIdToModelClass(mDataClassId), mDataBuffer.array());
						// Progress is 1-based: the first object reports 1 of N.
						mRequestEnumerateDataClassCallback.onProgress(indexOfIndexes + 1, mIndexes.size());
						mRequestEnumerateDataClassCallback.onEnumerate(model);
					}

					// continue to next api call
					updateUploadFlag(communication, dataClassId, indexOfIndexes);
				} else if (!result.isSuccess()) {
					// execute failure
					mExecuting = false;
					failure(LocalError.resultToLocalError(result));
				}
			}
		});
	}
	
	/**
	 * Update UploadFlag of the current index, then continue with the next index.
	 * @param communication	WellnessCommunication instance
	 * @param dataClassId	data class id to update upload flag
	 * @param indexOfIndexes	current index in mIndexes
	 */
	private void updateUploadFlag(final WellnessCommunication communication, final int dataClassId, final int indexOfIndexes) {

		final int index = mIndexes.get(indexOfIndexes);

		communication.updateUploadFlag(dataClassId, index, UploadFlag.Uploaded, new DataClassResultCallback<Void>() {

			@Override
			public void onComplete(int dataClassId, Void data, Result result) {

				if (result.isSuccess()) {
					// Objects are processed strictly one after another; the next size request
					// starts only after this flag update succeeds.
					if (indexOfIndexes + 1 < mIndexes.size()) {
						// not including last indexed, continue to next api call
						requestDataClassSizeAndBody(communication, dataClassId, indexOfIndexes + 1);
					} else {
						// execute succeeded
						mRequestCommandCallback.onFinish(LocalError.ERROR_NONE);
						if (mRequestEnumerateDataClassCallback != null) {
							// mExecuting is cleared only when an enumerate callback exists;
							// without one it stays true after success.
							mExecuting = false;
							mRequestEnumerateDataClassCallback.onFinishEnumerate();
						}
					}
				} else {
					// execute failure
					mExecuting = false;
					failure(LocalError.BLE_UPDATE_UPLOAD_FLAG_FAILURE);
				}
			}
		});

	}

	@Override
	public void cancel(final WellnessCommunication communication) {
		mCancelled = true;
		// When not executing, only the flag is set and execute() handles it later.
		if (mExecuting) {
			// execute cancellation
			communication.cancelCommand(new CompletionCallback(){

				@Override
				public void onComplete(Result result) {
					if (mRequestEnumerateDataClassCallback != null) {
						mRequestEnumerateDataClassCallback.onCancel();
					}
				}
			});
			// The command finishes at once without waiting for cancelCommand to complete; onCancel
			// arrives later from its callback.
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
		if(mRequestEnumerateDataClassCallback != null){
			// A failure that happens after cancel is reported to the caller as a cancel, not an
			// error.
			if(mCancelled){
				mRequestEnumerateDataClassCallback.onCancel();
			}else{
				mRequestEnumerateDataClassCallback.onError(error);
			}
		}
	}

}
