/*
 * Every call posts its answer through answer(), which captures mGeneration and mCancels when the
 * request is made. When the post runs, a changed generation drops it, and a changed cancel count
 * sets mCancelled so link() fails with CommandExecutionFailure. transfer reposts itself one chunk
 * at a time under the first captured generation but a freshly captured cancel count. A destroy
 * therefore stops it, while a cancel fails its next chunk. Records, links and upload flags live on
 * StandInDevice, and linkLost clears mDevice before posting to the disconnect observer.
 */
package com.epson.pulsenseview.wellnesscommunication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import com.epson.pulsenseview.wellnesscommunication.bluetooth.Peripheral;
import com.epson.pulsenseview.wellnesscommunication.bluetooth.StandInDevice;
import com.epson.pulsenseview.wellnesscommunication.callback.CompletionCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.ConnectCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.DataClassProgressCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.DataClassResultCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.DisconnectCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.ScanCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.CommandConfiguration;
import com.epson.pulsenseview.wellnesscommunication.constant.ErrorCode;
import com.epson.pulsenseview.wellnesscommunication.constant.IndexTableFilter;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;
import com.epson.pulsenseview.wellnesscommunication.constant.UploadFlag;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Stand-in for the outside wellness communication library, which no registry serves (see
 * README.md): a small working replacement of the members this project calls. Instead of a
 * Bluetooth LE stack it links to StandInDevice wristbands and reads and writes their records. Every
 * answer comes later, posted on the context's main looper; a body moves in chunks of 20 bytes, one
 * post each.
 */
public class WellnessCommunication {

    private static final int CHUNK_SIZE = 20;
    /** The GATT status Android gives when a connect fails. */
    private static final int GATT_ERROR = 0x85;
    private static final long SCAN_INTERVAL = 1000;

    private final Handler mHandler;
    private final BluetoothAdapter mAdapter;
    private StandInDevice mDevice;
    private DisconnectCallback mDisconnectObserver;
    private Runnable mScan;
    /** Raised by destroy: answers to requests made before are dropped. */
    private int mGeneration;
    /** Raised by cancelCommand: requests made before fail. */
    private int mCancels;
    /** Whether the answer running now is to a request that a cancelCommand came after. */
    private boolean mCancelled;

    private WellnessCommunication(Context context) {
        mHandler = new Handler(context.getMainLooper());
        mAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public static WellnessCommunication create(Context context) {
        return new WellnessCommunication(context);
    }

    public void destroy() {
        stopScan();
        disconnectPeripheral();
        mDisconnectObserver = null;
        mGeneration++;
    }

    public boolean isBluetoothEnabled() {
        return mAdapter.isEnabled();
    }

    public void enableBluetooth(CompletionCallback callback) {
        complete(callback, mAdapter.enable() ? ErrorCode.NoError : ErrorCode.ExecutionFailure);
    }

    public void disableBluetooth(CompletionCallback callback) {
        complete(callback, mAdapter.disable() ? ErrorCode.NoError : ErrorCode.ExecutionFailure);
    }

    /**
     * Reports each wristband in range that is not linked, once, until stopScan.
     *
     * @param serviceUuids the services to look for; every stand-in wristband offers them.
     * @param options not used: callers pass null.
     */
    public void scanPeripherals(String[] serviceUuids, Object options, final ScanCallback callback) {
        stopScan();
        final Set<String> reported = new HashSet<>();
        mScan = new Runnable() {
            @Override
            public void run() {
                if (!mAdapter.isEnabled()) {
                    mScan = null;
                    callback.onScan(null, null, new Result(0, ErrorCode.BluetoothUnavailable));
                    return;
                }
                for (StandInDevice device : StandInDevice.inRange()) {
                    if (!device.isLinked() && reported.add(device.getUuid())) {
                        callback.onScan(device.toPeripheral(), null, Result.SUCCESS);
                    }
                }
                mHandler.postDelayed(this, SCAN_INTERVAL);
            }
        };
        mHandler.post(mScan);
    }

    public void stopScan() {
        if (mScan != null) {
            mHandler.removeCallbacks(mScan);
            mScan = null;
        }
    }

    public Set<Peripheral> retrieveConnectedPeripherals() {
        Set<Peripheral> peripherals = new HashSet<>();
        for (StandInDevice device : StandInDevice.inRange()) {
            if (device.isLinked()) {
                peripherals.add(device.toPeripheral());
            }
        }
        return peripherals;
    }

    /**
     * A wristband out of reach fails with GATT status 0x85.
     */
    public void connectPeripheral(final Peripheral peripheral, final ConnectCallback callback) {
        answer(() -> {
            if (!mAdapter.isEnabled()) {
                callback.onConnect(peripheral, new Result(0, ErrorCode.BluetoothUnavailable));
                return;
            }
            for (StandInDevice device : StandInDevice.inRange()) {
                if (device.getUuid().equals(peripheral.getUuid())) {
                    mDevice = device;
                    device.link(this::linkLost);
                    callback.onConnect(peripheral, Result.SUCCESS);
                    return;
                }
            }
            callback.onConnect(peripheral, new Result(GATT_ERROR, ErrorCode.ExecutionFailure));
        });
    }

    /**
     * Ends the link without telling the disconnect observer.
     */
    public void disconnectPeripheral() {
        if (mDevice != null) {
            mDevice.unlink();
            mDevice = null;
        }
    }

    public void forceDisconnectPeripheral(CompletionCallback callback) {
        disconnectPeripheral();
        complete(callback, ErrorCode.NoError);
    }

    /**
     * @param callback hears only a link that the wristband dropped.
     */
    public void setDisconnectObserver(DisconnectCallback callback) {
        mDisconnectObserver = callback;
    }

    private void linkLost() {
        mDevice = null;
        mHandler.post(() -> {
            if (mDisconnectObserver != null) {
                mDisconnectObserver.onDisconnect(new Result(0, ErrorCode.BluetoothDidDisconnect));
            }
        });
    }

    public void setCommandConfiguration(CommandConfiguration configuration, CompletionCallback callback) {
        onDevice(callback, device -> { });
    }

    public void disableDataEvent(CompletionCallback callback) {
        onDevice(callback, device -> { });
    }

    public void sendConnectCommand(CompletionCallback callback) {
        onDevice(callback, device -> { });
    }

    public void lockMutex(CompletionCallback callback) {
        onDevice(callback, device -> { });
    }

    public void sendResetCommand(CompletionCallback callback) {
        onDevice(callback, StandInDevice::reset);
    }

    public void sendSetFactoryMode(CompletionCallback callback) {
        onDevice(callback, StandInDevice::setFactoryMode);
    }

    /**
     * Fails the requests still running, a transfer at its next chunk, then completes.
     */
    public void cancelCommand(CompletionCallback callback) {
        mCancels++;
        complete(callback, ErrorCode.NoError);
    }

    public void requestNumberOfDataClassRecords(final int dataClassId, final DataClassResultCallback<Integer> callback) {
        answer(() -> {
            ErrorCode error = link();
            if (error != ErrorCode.NoError) {
                callback.onComplete(dataClassId, null, new Result(0, error));
            } else {
                callback.onComplete(dataClassId, mDevice.getIndexes(dataClassId, false).size(), Result.SUCCESS);
            }
        });
    }

    /**
     * Lists the first count indexes, in the wristband's order.
     */
    public void requestDataClassIndexTable(final int dataClassId, final IndexTableFilter filter, final int count,
            final DataClassResultCallback<List<Integer>> callback) {
        answer(() -> {
            ErrorCode error = link();
            if (error != ErrorCode.NoError) {
                callback.onComplete(dataClassId, null, new Result(0, error));
            } else {
                List<Integer> indexes = mDevice.getIndexes(dataClassId, filter == IndexTableFilter.NotUploaded);
                callback.onComplete(dataClassId, indexes.subList(0, Math.min(count, indexes.size())), Result.SUCCESS);
            }
        });
    }

    public void requestUnestimatedDataClassIndexTable(int dataClassId, IndexTableFilter filter,
            DataClassResultCallback<List<Integer>> callback) {
        requestDataClassIndexTable(dataClassId, filter, Integer.MAX_VALUE, callback);
    }

    public void requestDataClassSize(final int dataClassId, final int index, final DataClassResultCallback<Integer> callback) {
        answer(() -> {
            ErrorCode error = check(dataClassId, index);
            Integer size = error == ErrorCode.NoError ? mDevice.getRecord(dataClassId, index).length : null;
            callback.onComplete(dataClassId, size, new Result(0, error));
        });
    }

    public void requestDataClassBody(int dataClassId, int index, int offset, int size,
            DataClassProgressCallback<byte[]> callback) {
        transfer(dataClassId, index, offset, size, callback,
                (record, from, length) -> Arrays.copyOfRange(record, from, from + length));
    }

    /**
     * Writes size bytes of data into the record from offset; each chunk reports the bytes written so far.
     */
    public void updateDataClassBody(int dataClassId, int index, final byte[] data, final int offset, int size,
            DataClassProgressCallback<Integer> callback) {
        transfer(dataClassId, index, offset, size, callback, (record, from, length) -> {
            System.arraycopy(data, from - offset, record, from, length);
            return from - offset + length;
        });
    }

    public void updateUploadFlag(final int dataClassId, final int index, UploadFlag uploadFlag,
            final DataClassResultCallback<Void> callback) {
        answer(() -> {
            ErrorCode error = check(dataClassId, index);
            if (error == ErrorCode.NoError) {
                mDevice.setUploaded(dataClassId, index);
            }
            callback.onComplete(dataClassId, null, new Result(0, error));
        });
    }

    private interface Chunk<T> {
        T move(byte[] record, int from, int length);
    }

    private <T> void transfer(final int dataClassId, final int index, final int offset, final int size,
            final DataClassProgressCallback<T> callback, final Chunk<T> chunk) {
        final int generation = mGeneration;
        answer(generation, new Runnable() {
            private int mDone;

            @Override
            public void run() {
                ErrorCode error = check(dataClassId, index);
                if (error == ErrorCode.NoError && offset + size > mDevice.getRecord(dataClassId, index).length) {
                    error = ErrorCode.CommandInvalidSize;
                }
                if (error != ErrorCode.NoError) {
                    callback.onProgress(dataClassId, null, true, new Result(0, error));
                    return;
                }
                int length = Math.min(CHUNK_SIZE, size - mDone);
                T data = chunk.move(mDevice.getRecord(dataClassId, index), offset + mDone, length);
                mDone += length;
                callback.onProgress(dataClassId, data, mDone == size, Result.SUCCESS);
                if (mDone < size) {
                    answer(generation, this);
                }
            }
        });
    }

    /**
     * Why no request can be served now, or NoError.
     */
    private ErrorCode link() {
        if (mCancelled) {
            return ErrorCode.CommandExecutionFailure;
        }
        return mDevice == null ? ErrorCode.BluetoothNotConnected : ErrorCode.NoError;
    }

    private ErrorCode check(int dataClassId, int index) {
        ErrorCode error = link();
        if (error != ErrorCode.NoError) {
            return error;
        }
        if (mDevice.getRecord(dataClassId, index) != null) {
            return ErrorCode.NoError;
        }
        return mDevice.getIndexes(dataClassId, false).isEmpty()
                ? ErrorCode.CommandInvalidDataClassId : ErrorCode.CommandInvalidIndex;
    }

    private void onDevice(final CompletionCallback callback, final Consumer<StandInDevice> command) {
        answer(() -> {
            ErrorCode error = link();
            if (error != ErrorCode.NoError) {
                callback.onComplete(new Result(0, error));
            } else {
                command.accept(mDevice);
                callback.onComplete(Result.SUCCESS);
            }
        });
    }

    private void complete(final CompletionCallback callback, final ErrorCode errorCode) {
        answer(() -> callback.onComplete(new Result(0, errorCode)));
    }

    /**
     * Posts an answer, which is dropped if destroy came in between and fails if cancelCommand did.
     */
    private void answer(Runnable answer) {
        answer(mGeneration, answer);
    }

    private void answer(final int generation, final Runnable answer) {
        final int cancels = mCancels;
        mHandler.post(() -> {
            if (generation == mGeneration) {
                mCancelled = cancels != mCancels;
                answer.run();
            }
        });
    }
}
