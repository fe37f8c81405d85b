/*
 * Fetches from the device every record of one data class that is newer than a stored latest index,
 * one record at a time, and hands each record to the enumerate callback as a model. execute asks
 * for the record count and then the index table, and picks the new indexes. For each new index it
 * asks for the record's size and body, and each reply's callback starts the next request, so the
 * steps run strictly in order. For measurement and light measurement logs, a fixed-size summary is
 * fetched first and placed ahead of the body in the same buffer. mCancelled, mExecuting and
 * mAborted are shared between this chain, cancel and failure.
 */
package com.epson.pulsenseapi.command;

import com.epson.pulsenseapi.ble.callback.RequestDifferenceEnumerateDataClassCallback;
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

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public class RequestDifferenceEnumerateDataClassCommand implements IRequestCommand {
    /**
     * Measurement and light measurement logs are each preceded by a summary read from these
     * separate class ids at the same record index, and each summary is 128 bytes.
     */
    private static final int MEASUREMENT_SUMMARY_ID = 0x5110;
    private static final int LIGHT_MEASUREMENT_SUMMARY_ID = 0x5111;
    private static final int MEASUREMENT_SUMMARY_SIZE = 128;
    private static final int LIGHT_MEASUREMENT_SUMMARY_SIZE = 128;
    private static final int MAX_DEVICE_RECORD_NUMBER = 2048;

    /**
     * Marks that no latest index is stored, in which case the whole index table is enumerated.
     */
    private static final int INDEX_UNSET = -1;
    private DataClassId mDataClassId;
    private int mOldestIndex;
    /**
     * Last index the caller already has; only indexes after it in the device's table are fetched.
     */
    private int mLatestIndex;
    /**
     * Indexes chosen for fetching, in table order; the chain walks this list by position from 0 to
     * size - 1.
     */
    private List<Integer> mIndexes;
    /**
     * Allocated anew for each record to hold exactly its bytes; for the two measurement logs the
     * summary fills the first 128 bytes and the body fills the rest.
     */
    private ByteBuffer mDataBuffer;
    /**
     * Set by cancel; if nothing is running it stays set, and the next execute then reports the
     * cancel and finishes without any device request.
     */
    private boolean mCancelled;
    /**
     * True from the first device request until the chain finishes or fails; cancel aborts a device
     * request only while this is true.
     */
    private boolean mExecuting;
    // Set when a cancel finished the command while a request was running.
    private boolean mAborted;
    private RequestCommandCallback mRequestCommandCallback;
    private RequestDifferenceEnumerateDataClassCallback mRequestDifferenceEnumerateDataClassCallback;

    /**
     * Of the stored range, only lastestIndex affects which records are fetched.
     */
    public RequestDifferenceEnumerateDataClassCommand(DataClassId dataClassId, int oldestIndex, int lastestIndex, RequestCommandCallback requestCommandCallback, RequestDifferenceEnumerateDataClassCallback requestDifferenceEnumerateDataClassCallback) {
        mDataClassId = dataClassId;
        mOldestIndex = oldestIndex;
        mLatestIndex = lastestIndex;
        mRequestCommandCallback= requestCommandCallback;
        mRequestDifferenceEnumerateDataClassCallback = requestDifferenceEnumerateDataClassCallback;
        mCancelled = false;
        mExecuting = false;
    }

    public RequestDifferenceEnumerateDataClassCommand(DataClassId dataClassId, RequestCommandCallback requestCommandCallback, RequestDifferenceEnumerateDataClassCallback requestDifferenceEnumerateDataClassCallback) {
        mDataClassId = dataClassId;
        mOldestIndex = INDEX_UNSET;
        mLatestIndex = INDEX_UNSET;
        mRequestCommandCallback= requestCommandCallback;
        mRequestDifferenceEnumerateDataClassCallback = requestDifferenceEnumerateDataClassCallback;
        mCancelled = false;
        mExecuting = false;
    }

    @Override
    public int getRequiredServiceLevel() {
        return HIGH_SPEED_MODE_STANDBY;
    }

    @Override
    public void execute(final WellnessCommunication communication) {
        if (mCancelled) {
            if (mRequestDifferenceEnumerateDataClassCallback != null) {
                mRequestDifferenceEnumerateDataClassCallback.onCancel();
            }

            mRequestCommandCallback.onFinish(LocalError.ERROR_NONE);
            // Cleared so that a later execute runs the chain normally.
            mCancelled = false;
            return;
        }
        mExecuting = true;
        // The count is passed on as the number of index table entries to request.
        communication.requestNumberOfDataClassRecords(mDataClassId.getDataClassId(), new DataClassResultCallback<Integer>() {
            @Override
            public void onComplete(int dataClassId, Integer data, Result result) {
                if (result.isSuccess()) {
                    requestDataClassIndexTable(communication, data);
                } else {
                    mExecuting = false;
                    failure(LocalError.resultToLocalError(result));
                }
            }
        });
    }

    /**
     * Chooses which indexes are new compared with mLatestIndex and reports how many there are. It
     * then fetches them starting at position 0, or finishes at once if there are none.
     */
    private void requestDataClassIndexTable(final WellnessCommunication communication, int numberOfRecords) {
        communication.requestDataClassIndexTable(mDataClassId.getDataClassId(), IndexTableFilter.None, numberOfRecords, new DataClassResultCallback<List<Integer>>() {
            @Override
            public void onComplete(int dataClassId, List<Integer> data, Result result) {
                if (result.isSuccess()) {
                    if (data.isEmpty()) {
                        mIndexes = Collections.emptyList();
                    } else {
                        // The first and last table entries are taken as the device's oldest and
                        // latest indexes, and oldest greater than latest means the indexes
                        // wrapped. Wrapped example with table [2045, 2046, 2047, 0, 1, 2]: stored
                        // 1 gives subList(6 - (2 - 1), 6) = [2]; stored 2046 gives subList(2046 -
                        // 2045 + 1, 6) = [2047, 0, 1, 2]; stored 1000 gives the whole table.
                        int deviceOldestIndex = data.get(0);
                        int deviceLatestIndex = data.get(data.size()-1);
                        if (mLatestIndex == INDEX_UNSET) {
                            // mLatestIndex is not set.
                            mIndexes = data;
                        } else if (deviceOldestIndex <= deviceLatestIndex) {
                            // Subtracting positions assumes consecutive indexes: table [10..20]
                            // with stored 15 gives subList(15 - 10 + 1, 11), which is the entries
                            // 16 to 20.
                            if (mLatestIndex < deviceOldestIndex) {
                                // stored latest index is older than every record on the device
                                mIndexes = data;
                            } else if(mLatestIndex < deviceLatestIndex) {
                                // only records after the stored latest index are new
                                mIndexes = data.subList(mLatestIndex-deviceOldestIndex+1, data.size());
                            } else if(mLatestIndex == deviceLatestIndex) {
                                // no new records
                                mIndexes = Collections.emptyList();
                            } else {
                                // stored latest index is beyond the device's latest record
                                mIndexes = data;
                            }
                        } else {
                            // indexes on the device have wrapped around
                            if (mLatestIndex < deviceLatestIndex) {
                                // new records follow the stored latest index in the wrapped part
                                mIndexes = data.subList(data.size()-(deviceLatestIndex-mLatestIndex), data.size());
                            } else if(mLatestIndex == deviceLatestIndex) {
                                // no new records
                                mIndexes = Collections.emptyList();
                            } else if(mLatestIndex < deviceOldestIndex) {
                                // stored latest index is outside the device's range
                                mIndexes = data;
                            } else {
                                // new records follow the stored latest index before the wrap
                                mIndexes = data.subList(mLatestIndex-deviceOldestIndex+1, data.size());
                            }
                        }
                    }
                    // The count is reported before any record is fetched, including when it is 0.
                    if (mRequestDifferenceEnumerateDataClassCallback != null) {
                        mRequestDifferenceEnumerateDataClassCallback.onStartEnumerate(mIndexes.size());
                    }
                    // With nothing to fetch the command finishes at once; mExecuting is cleared
                    // only when the enumerate callback is present.
                    if (mIndexes.isEmpty()) {
                        mRequestCommandCallback.onFinish(LocalError.ERROR_NONE);
                        if (mRequestDifferenceEnumerateDataClassCallback != null) {
                            mExecuting = false;
                            mRequestDifferenceEnumerateDataClassCallback.onFinishEnumerate();
                        }
                    } else {
                        // The data class id from this reply is passed on to the size request for
                        // the first record.
                        requestDataClassSizeAndBody(communication, dataClassId, 0);
                    }
                } else {
                    // Cleared before failure so that a later cancel does not try to abort a
                    // request that is no longer running.
                    mExecuting = false;
                    failure(LocalError.resultToLocalError(result));
                }
            }
        });
    }

    /**
     * Asks for the size of the record at this position, then allocates the buffer and picks the
     * body path by data class.
     */
    private void requestDataClassSizeAndBody(final WellnessCommunication communication, final int dataClassId, final int indexOfIndexes) {
        int index = mIndexes.get(indexOfIndexes);
        communication.requestDataClassSize(dataClassId, index, new DataClassResultCallback<Integer>() {
            @Override
            public void onComplete(int dataClassId, Integer data, Result result) {
                if (result.isSuccess()) {
                    if (mDataClassId == DataClassId.MeasurementLog) {
                        // Example: a measurement log body of 300 bytes gets a 428-byte buffer,
                        // with bytes 0 to 127 for the summary and 128 to 427 for the body.
                        mDataBuffer = ByteBuffer.allocate(MEASUREMENT_SUMMARY_SIZE + data);
                        requestMeasurementSummaryDataClassBody(communication, indexOfIndexes, data);
                    } else if (mDataClassId == DataClassId.LightMeasurementLog) {
                        mDataBuffer = ByteBuffer.allocate(LIGHT_MEASUREMENT_SUMMARY_SIZE + data);
                        requestLightMeasurementSummaryDataClassBody(communication, indexOfIndexes, data);
                    } else {
                        // Other classes have no summary, so the buffer is exactly the record size.
                        mDataBuffer = ByteBuffer.allocate(data);
                        requestDataClassBody(communication, dataClassId, indexOfIndexes, data);
                    }
                } else {
                    mExecuting = false;
                    failure(LocalError.resultToLocalError(result));
                }
            }
        });
    }

    /**
     * Reads the 128-byte summary for the record at this position in chunks, appending each chunk
     * to mDataBuffer, then fetches the log body into the rest of the buffer.
     */
    private void requestMeasurementSummaryDataClassBody(final WellnessCommunication communication, final int indexOfIndexes, final int measureLogDataSize) {
        int index = mIndexes.get(indexOfIndexes);
        communication.requestDataClassBody(MEASUREMENT_SUMMARY_ID, index, 0, MEASUREMENT_SUMMARY_SIZE, new DataClassProgressCallback<byte[]>() {
            @Override
            public void onProgress(int dataClassId, byte[] data, boolean isComplete, Result result) {
                if (result.isSuccess()) {
                    // put appends at the buffer's position, so chunks must arrive in order and may
                    // not total more than the allocation, or ByteBuffer throws
                    // BufferOverflowException.
                    mDataBuffer.put(data);
                }
                if (result.isSuccess() && isComplete) {
                    // request the log body that follows the summary
                    requestDataClassBody(communication, DataClassId.MeasurementLog.getDataClassId(), indexOfIndexes, measureLogDataSize);
                } else if (!result.isSuccess()) {
                    mExecuting = false;
                    failure(LocalError.resultToLocalError(result));
                }
            }
        });
    }

    /**
     * Same as the measurement summary path, but with the light measurement summary id and log id.
     */
    private void requestLightMeasurementSummaryDataClassBody(final WellnessCommunication communication, final int indexOfIndexes, final int measureLogDataSize) {
        int index = mIndexes.get(indexOfIndexes);
        communication.requestDataClassBody(LIGHT_MEASUREMENT_SUMMARY_ID, index, 0, LIGHT_MEASUREMENT_SUMMARY_SIZE, new DataClassProgressCallback<byte[]>() {
            @Override
            public void onProgress(int dataClassId, byte[] data, boolean isComplete, Result result) {
                if (result.isSuccess()) {
                    mDataBuffer.put(data);
                }
                if (result.isSuccess() && isComplete) {
                    // request the log body that follows the summary
                    requestDataClassBody(communication, DataClassId.LightMeasurementLog.getDataClassId(), indexOfIndexes, measureLogDataSize);
                } else if (!result.isSuccess()) {
                    mExecuting = false;
                    failure(LocalError.resultToLocalError(result));
                }
            }
        });
    }

    /**
     * Fetches size bytes of the record at this position into mDataBuffer and hands the finished
     * record to the enumerate callback. It then moves to the next position or finishes the
     * command.
     */
    private void requestDataClassBody(final WellnessCommunication communication, final int dataClassId, final int indexOfIndexes, int size) {
        // A zero-size body needs no device request: measurement logs still yield a model from the
        // summary-only buffer, while other classes pass a null model.
        if (size == 0) {
            if (mRequestDifferenceEnumerateDataClassCallback != null) {
                IBinaryModel model = null;
                if (mDataClassId == DataClassId.MeasurementLog || mDataClassId == DataClassId.LightMeasurementLog) {
                    model = BinaryModelFactory.create(DataClassId.dataClassIdToModelClass(mDataClassId), mDataBuffer.array());
                }
                // Progress is 1-based, so the third of five records reports 3 and 5; onEnumerate
                // gets the first selected index and this record's index.
                mRequestDifferenceEnumerateDataClassCallback.onProgress(indexOfIndexes + 1, mIndexes.size());
                mRequestDifferenceEnumerateDataClassCallback.onEnumerate(model, mIndexes.get(0), mIndexes.get(indexOfIndexes));
            }

            // Each record's last callback starts the next record, so records are fetched strictly
            // one after another.
            if (indexOfIndexes + 1 < mIndexes.size()) {
                requestDataClassSizeAndBody(communication, dataClassId, indexOfIndexes + 1);
            } else {
                // when finished
                mRequestCommandCallback.onFinish(LocalError.ERROR_NONE);
                if (mRequestDifferenceEnumerateDataClassCallback != null) {
                    mExecuting = false;
                    mRequestDifferenceEnumerateDataClassCallback.onFinishEnumerate();
                }
            }
            return;
        }

        int index = mIndexes.get(indexOfIndexes);
        communication.requestDataClassBody(dataClassId, index, 0, size, new DataClassProgressCallback<byte[]>() {
            @Override
            public void onProgress(int dataClassId, byte[] data, boolean isComplete, Result result) {
                if (result.isSuccess()) {
                    mDataBuffer.put(data);
                }
                if (result.isSuccess() && isComplete) {
                    if (mRequestDifferenceEnumerateDataClassCallback != null) {
                        // The model is built from the whole backing array, so for measurement logs
                        // it includes the summary bytes ahead of the body.
                        IBinaryModel model = BinaryModelFactory.create(DataClassId.dataClassIdToModelClass(mDataClassId), mDataBuffer.array());
                        mRequestDifferenceEnumerateDataClassCallback.onProgress(indexOfIndexes + 1, mIndexes.size());
                        mRequestDifferenceEnumerateDataClassCallback.onEnumerate(model, mIndexes.get(0), mIndexes.get(indexOfIndexes));
                    }

                    if (indexOfIndexes + 1 < mIndexes.size()) {
                        requestDataClassSizeAndBody(communication, dataClassId, indexOfIndexes + 1);
                    } else {
                        // when finished
                        mRequestCommandCallback.onFinish(LocalError.ERROR_NONE);
                        // As in the empty case, onFinish comes before onFinishEnumerate, and
                        // mExecuting is cleared only when the callback is present.
                        if (mRequestDifferenceEnumerateDataClassCallback != null) {
                            mExecuting = false;
                            mRequestDifferenceEnumerateDataClassCallback.onFinishEnumerate();
                        }
                    }
                } else if (!result.isSuccess()) {
                    mExecuting = false;
                    failure(LocalError.resultToLocalError(result));
                }
            }
        });
    }

    @Override
    public void cancel(WellnessCommunication communication) {
        mCancelled = true;
        if (mExecuting) {
            // onCancel is sent from the abort's completion callback, separately from the onFinish
            // below.
            communication.cancelCommand(new CompletionCallback() {
                @Override
                public void onComplete(Result result) {
                    if (mRequestDifferenceEnumerateDataClassCallback != null) {
                        mRequestDifferenceEnumerateDataClassCallback.onCancel();
                    }
                }
            });
            // Set before finishing so that the failure the aborted request reports later is
            // dropped, instead of finishing the command a second time.
            mAborted = true;
            mRequestCommandCallback.onFinish(LocalError.ERROR_NONE);
            // Cleared so that the next execute is not treated as cancelled before it starts.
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
        if (mRequestDifferenceEnumerateDataClassCallback != null) {
            if (mCancelled) {
                mRequestDifferenceEnumerateDataClassCallback.onCancel();
            } else {
                mRequestDifferenceEnumerateDataClassCallback.onError(error);
            }
        }
    }
}
