package com.epson.pulsenseapi;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.epson.pulsenseapi.ble.callback.BleScanCallback;
import com.epson.pulsenseapi.ble.callback.BleStateChangedCallback;
import com.epson.pulsenseapi.ble.callback.ConnectPeripheralCallback;
import com.epson.pulsenseapi.ble.callback.RequestDifferenceEnumerateDataClassCallback;
import com.epson.pulsenseapi.ble.callback.RequestEnumerateDataClassCallback;
import com.epson.pulsenseapi.ble.callback.RequestGetDataClassCallback;
import com.epson.pulsenseapi.ble.callback.RequestGetDataClassIndexesRangeCallback;
import com.epson.pulsenseapi.ble.callback.RequestResetDeviceCallback;
import com.epson.pulsenseapi.ble.callback.RequestSetDataClassCallback;
import com.epson.pulsenseapi.ble.callback.RequestSetFactoryModeCallback;
import com.epson.pulsenseapi.ble.constant.DataClassId;
import com.epson.pulsenseapi.ble.constant.LocalError;
import com.epson.pulsenseapi.command.IRequestCommand;
import com.epson.pulsenseapi.command.RequestDifferenceEnumerateDataClassCommand;
import com.epson.pulsenseapi.command.RequestEnumerateDataClassCommand;
import com.epson.pulsenseapi.command.RequestGetDataClassCommand;
import com.epson.pulsenseapi.command.RequestGetDataClassIndexesRangeCommand;
import com.epson.pulsenseapi.command.RequestResetDeviceCommand;
import com.epson.pulsenseapi.command.RequestSetDataClassCommand;
import com.epson.pulsenseapi.command.RequestSetFactoryModeCommand;
import com.epson.pulsenseapi.dao.PreferenceAccessor;
import com.epson.pulsenseapi.exception.WellnessCommunicationException;
import com.epson.pulsenseapi.model.IBinaryModel;
import com.epson.pulsenseview.wellnesscommunication.bluetooth.Peripheral;
import com.epson.pulsenseview.wellnesscommunication.callback.CompletionCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.ConnectCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.DisconnectCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.ScanCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.CommandConfiguration;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;
import com.epson.pulsenseview.wellnesscommunication.utility.Logger;
import com.epson.pulsenseview.wellnesscommunication.utility.LoggerInterface;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class WellnessCommunication implements IRequestCommand.RequestCommandCallback {

    /**
     * Accepted device product name prefixes.
     */
    private static final String[] DEVICE_PRODUCT_NAMES = new String[] { "PS-600", "PS-500", "PS-100" };

    /**
     * LogLevel: all.
     */
    public static final int LOG_LEVEL_ALL = 31;

    /**
     * LogLevel: error.
     */
    public static final int LOG_LEVEL_ERROR = 16;

    /**
     * LogLevel: warning.
     */
    public static final int LOG_LEVEL_WARNING = 8;

    /**
     * LogLevel: info.
     */
    public static final int LOG_LEVEL_INFO = 4;

    /**
     * LogLevel: debag.
     */
    public static final int LOG_LEVEL_DEBAG = 2;

    /**
     * LogLevel: verbose.
     */
    public static final int LOG_LEVEL_VERBOSE = 1;

    /**
     * LogLevel: none.
     */
    public static final int LOG_LEVEL_NONE = 0;

    /* Constants */
    private static final int DEFAULT_RETRY_COUNT = 3;
    private static final int MAX_RETRY_COUNT = 10;
    private static final int MIN_RETRY_COUNT = 0;

    private static final int DEFAULT_CONNECT_TIMEOUT = 40;
    private static final int MAX_CONNECT_TIMEOUT = 60;
    private static final int MIN_CONNECT_TIMEOUT = 0;

    private static final int AUTO_DISCONNECT_TIMEOUT = 5;

    private static final int RECONNECT_STANDBY_TIME = 1 * 1000; // 1 sec

    /* Object */
    private Context mContext;
    /**
     * Static, because the static receiver reads it. It outlives any single instance until destroy
     * clears it.
     */
    private static BleStateChangedCallback mStateChangedCallback;
    private ConnectPeripheralCallback mConnectPeripheralCallback;

    /* Other */
    private com.epson.pulsenseview.wellnesscommunication.WellnessCommunication mCommunication;
    private int mConnectRetryCountLimit = DEFAULT_RETRY_COUNT;
    private int mConnectTimeout = DEFAULT_CONNECT_TIMEOUT;

    /* Singleton */
    private static WellnessCommunication mInstance = null;

    /* Paired device */
    private Peripheral mPeripheral;
    private int mServiceLevel;
    private IRequestCommand mRequestCommand;
    private boolean mIsScanning;
    private boolean mCanConvertSpeedMode;
    private boolean mIsSentConnectCommand;
    private boolean mIsGotMutex;
    private Timer mConnectTimer;
    private Timer mAutoDisconnectTimer;
    private int mConnectRetryCount;

    private WellnessCommunication() {
    }

    /**
     * The instance, its communication object and the static receiver are created once. Later calls
     * only replace the stored context.
     */
    public static WellnessCommunication getInstance(final Context context) {
        if (mInstance == null) {
            mInstance = new WellnessCommunication();
            mInstance.mCommunication = com.epson.pulsenseview.wellnesscommunication.WellnessCommunication.create(context);
            // Registered on the application context, so that destroy can unregister it whichever
            // context was stored last.
            context.getApplicationContext().registerReceiver(mBluetoothStateChangeReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        mInstance.mContext = context;
        return mInstance;
    }

    /**
     * Sets implementation class for the logger.
     * 
     * @param logger Logger.
     */
    public static void setLogger(LoggerInterface logger) {
        Logger.setLogger(logger);
    }

    /**
     * Sets the Log level.
     * 
     * @param logLevel Log level.
     */
    public static void setLogLevel(int logLevel) {
        Logger.setLogLevel(logLevel);
    }

    /**
     * Destroy resources.
     */
    public void destroy() {
        stopScan();
        disconnectPeripheral();
        mStateChangedCallback = null;
        mConnectPeripheralCallback = null;
        mCommunication.destroy();
        mContext.getApplicationContext().unregisterReceiver(mBluetoothStateChangeReceiver);
        // The next getInstance builds a fresh instance and registers the receiver again.
        mInstance = null;
    }

    /**
     * Check Bluetooth On/Off
     * 
     * @return Bluetooth On/Off
     */
    public boolean isBleEnabled() {
        boolean ret = false;
        if (mCommunication != null) {
            ret = mCommunication.isBluetoothEnabled();
        }
        return ret;
    }

    /**
     * Change Bluetooth On/Off
     *
     * @param isEnabled Bluetooth ON/OFF.
     */
    public void enableBle(final boolean isEnabled) {
        if (mCommunication == null) {
            if (mStateChangedCallback != null) {
                mStateChangedCallback.onError(LocalError.BLE_UNAVAILALE);
            }
            return;
        }
        if (isEnabled) {
            mCommunication.enableBluetooth(new CompletionCallback() {
                @Override
                public void onComplete(Result result) {
                    if (!result.isSuccess()) {
                        if (mStateChangedCallback != null) {
                            mStateChangedCallback.onError(LocalError.resultToLocalError(result));
                        }
                    }
                }
            });
        } else {
            mCommunication.disableBluetooth(new CompletionCallback() {
                @Override
                public void onComplete(Result result) {
                    if (!result.isSuccess()) {
                        if (mStateChangedCallback != null) {
                            mStateChangedCallback.onError(LocalError.resultToLocalError(result));
                        }
                    }
                }
            });
        }
    }

    /**
     * Set callback for a Bluetooth state is changed
     *
     * @param callback BleStateChangedCallback
     */
    public void setBleStateChangedCallback(BleStateChangedCallback callback) {
        mStateChangedCallback = callback;
    }

    /**
     * Scan for supported peripherals, reporting already connected ones first.
     *
     * @param callback BleScanCallback
     */
    public void scanPeripherals(final BleScanCallback callback) {
        if (!isBleEnabled()) {
            if (callback != null) {
                callback.onError(LocalError.BLE_DISABLED);
            }
            return;
        }

        if(mIsScanning) {
            if (callback != null) {
                callback.onError(LocalError.BLE_INTERNAL_STATE_ERROR);
            }
            return;
        }

        // Devices already connected to the system are reported before the scan starts.
        Set<Peripheral> peripherals = mCommunication.retrieveConnectedPeripherals();
        for (Peripheral peripheral : peripherals) {
            if (startsWithProduct(peripheral.getName())) {
                if (callback != null) {
                    callback.onScan(peripheral);
                }
            }
        }

        mIsScanning = true;
        String[] serviceUuids = new String[1];
        // The standard Bluetooth SIG Heart Rate service UUID; only devices advertising it are
        // scanned.
        serviceUuids[0] = "0000180d-0000-1000-8000-00805f9b34fb";
        mCommunication.scanPeripherals(serviceUuids, null, new ScanCallback() {
            @Override
            public void onScan(Peripheral peripheral, byte[] advertiseData, Result result) {
                if (callback != null) {
                    if (result.isSuccess()) {
                        if (startsWithProduct(peripheral.getName())) {
                            callback.onScan(peripheral);
                        }
                    } else {
                        // Only errors clear the scanning flag. Stopping with stopScan clears it
                        // too. With a null callback an error leaves the flag set.
                        mIsScanning = false;
                        callback.onError(LocalError.resultToLocalError(result));
                    }
                }
            }
        });
    }

    /**
     * Prefix match, so names with suffixes after the model are accepted. A null name never
     * matches.
     */
    private boolean startsWithProduct(String targetName) {
        if (targetName != null) {
            for (String productName : DEVICE_PRODUCT_NAMES) {
                if (targetName.startsWith(productName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void stopScan() {
        mIsScanning = false;
        mCommunication.stopScan();
    }

    /**
     * Register the paired device
     * 
     * @param peripheral peripheral
     */
    public void registerPeripheral(final Peripheral peripheral) throws WellnessCommunicationException {
        // Only one device can be registered; call unregisterPeripheral before registering another.
        if (getRegisteredPeripheral() == null) {
            PreferenceAccessor.setPeripheral(mContext, peripheral);
        } else {
            throw new WellnessCommunicationException(LocalError.BLE_REGISTRATION_DUPLICATED);
        }
    }

    /**
     * Get paired device
     *
     * @return Registered peripheral
     */
    public Peripheral getRegisteredPeripheral() {
        return PreferenceAccessor.getPeripheral(mContext);
    }

    /**
     * Unregister the paired device
     * 
     */
    public void unregisterPeripheral() {
        PreferenceAccessor.deletePeripheral(mContext);
        disconnectPeripheral();
    }

    /**
     * Set value of connected retry count.
     * 
     * @param retryCount Retry count
     * @throws WellnessCommunicationException This exception will be thrown if count is out of range.
     *         <p>
     *         <tt>Range:</tt> <em>(<tt>0</tt> - <tt>10</tt>)</em><br>
     *         <tt>Release:</tt><em>"3"</em>
     *         </p>
     */
    public void setConnectRetryCount(int retryCount) throws WellnessCommunicationException {
        // Both limits are inclusive, from 0 to 10.
        if (retryCount < MIN_RETRY_COUNT || retryCount > MAX_RETRY_COUNT) {
            throw new WellnessCommunicationException(LocalError.BLE_INVALID_PARAMETER);
        }
        mConnectRetryCountLimit = retryCount;
    }

    /**
     * Set connected Timeout time.
     * 
     * @param connectTimeout Connected Timeout time.
     * @throws WellnessCommunicationException
     *         <p>
     *         <tt>Range:</tt> <em>(<tt>0</tt> - <tt>60</tt>)</em><br>
     *         <tt>Release:</tt><em>"40"</em>
     *         </p>
     */
    public void setConnectTimeout(int connectTimeout) throws WellnessCommunicationException {
        // Both limits are inclusive, in seconds; 0 means no timeout.
        if (connectTimeout < MIN_CONNECT_TIMEOUT || connectTimeout > MAX_CONNECT_TIMEOUT) {
            throw new WellnessCommunicationException(LocalError.BLE_INVALID_PARAMETER);
        }
        mConnectTimeout = connectTimeout;
    }

    /**
     * Connect Peripheral
     * 
     */
    public void connectPeripheral(ConnectPeripheralCallback connectPeripheralCallback) {
        mConnectPeripheralCallback = connectPeripheralCallback;

        if (!isBleEnabled()) {
            handleConnectPeripheralError(LocalError.BLE_DISABLED);
            return;
        }

        Peripheral peripheral = getRegisteredPeripheral();
        if (peripheral == null) {
            handleConnectPeripheralError(LocalError.BLE_PERIPHERAL_NOT_REGISTRATED);
            return;
        }
        // An existing link is reported as connected at once, with no new connect attempt.
        if (mPeripheral != null) {
            if (mConnectPeripheralCallback != null) {
                mConnectPeripheralCallback.onConnected();
            }
            return;
        }

        // The observer must be set before connecting, because the communication object may have
        // been recreated by a reconnect.
        mCommunication.setDisconnectObserver(mDisconnectCallback);
        startConnectTimer();
        mCommunication.connectPeripheral(peripheral, mConnectCallback);
    }

    /**
     * Report a connection error to the pending command or to the connect callback.
     * 
     * @param error LocalError
     */
    private void handleConnectPeripheralError(LocalError error) {
        // A pending command gets BLE_DISABLED as is and every other cause as
        // BLE_PERIPHERAL_NOT_CONNECTED. The connect callback is told only when no command is
        // pending.
        if (mRequestCommand != null) {
            switch (error) {
                case BLE_DISABLED:
                    mRequestCommand.failure(error);
                    break;
                default:
                    mRequestCommand.failure(LocalError.BLE_PERIPHERAL_NOT_CONNECTED);
                    break;
            }
        } else {
            if (mConnectPeripheralCallback != null) {
                mConnectPeripheralCallback.onError(error);
            }
        }
    }

    /**
     * Disconnect the ble use.
     */
    public void disconnectPeripheral() {
        // Clear resouces; the next command walks the whole ladder again, as after startReconnect.
        clearConnection();
        mCommunication.disconnectPeripheral();
        if (mConnectPeripheralCallback != null) {
            mConnectPeripheralCallback.onDisconnected();
        }
    }

    public void setConnectPeripheralCallback(ConnectPeripheralCallback callback) {
        mConnectPeripheralCallback = callback;
    }

    /**
     * Call resetDevice -> requestAndExecute -> [ Main process ]
     *
     * @param requestResetDeviceCallback The callback interface when the reset device function has been
     *            finished. This value cannot be <tt>null</tt>.
     */
    public void resetDevice(RequestResetDeviceCallback requestResetDeviceCallback) {
        requestAndExecute(new RequestResetDeviceCommand(this, requestResetDeviceCallback));
    }

    /**
     * Call setFactoryMode -> requestAndExecute -> [ Main process ]
     *
     * @param requestSetFactoryModeCallback The callback interface when the factory mode function has been
     *            finished. This value cannot be <tt>null</tt>.
     */
    public void setFactoryMode(RequestSetFactoryModeCallback requestSetFactoryModeCallback) {
        requestAndExecute(new RequestSetFactoryModeCommand(this, requestSetFactoryModeCallback));
    }

    /**
     * Call requestGetDataClass -> requestAndExccute -> [ Main proces ]
     *
     * @param requestCode The request dataclass ID. This value cannot be <tt>null</tt>.
     * @param requestGetDataClassCallback The callback interface when the dataclass is get request
     *            replied. This value cannot be <tt>null</tt>.
     */
    public void requestGetDataClass(DataClassId requestCode,
            RequestGetDataClassCallback requestGetDataClassCallback) {
        requestAndExecute(new RequestGetDataClassCommand(requestCode, this, requestGetDataClassCallback));
    }

    /**
     * Call requestEnumerateDataClass -> requestAndExccute -> [ Main proces ]
     *
     * @param requestCode The request dataclass ID. This value cannot be <tt>null</tt>.
     * @param requestEnumerateDataClassCallback The callback interface when the dataclass is get request
     *            replied. This value cannot be <tt>null</tt>.
     */
    public void requestEnumerateDataClass(DataClassId requestCode,
            RequestEnumerateDataClassCallback requestEnumerateDataClassCallback) {
        requestAndExecute(new RequestEnumerateDataClassCommand(requestCode, this, requestEnumerateDataClassCallback));
    }

    /**
     * Call requestDifferenceEnumerate -> requestAndExecute -> [ Main proces ]
     *
     * @param requestCode The request dataclass ID. This value cannot be <tt>null</tt>.
     * @param requestDifferenceEnumerateDataClassCallback The callback interface when the dataclass is get
     *            request replied. This value cannot be <tt>null</tt>.
     */
    public void requestDifferenceEnumerateDataClass(DataClassId requestCode,
            RequestDifferenceEnumerateDataClassCallback requestDifferenceEnumerateDataClassCallback) {
        requestAndExecute(new RequestDifferenceEnumerateDataClassCommand(requestCode, this,
            requestDifferenceEnumerateDataClassCallback));
    }

    /**
     * Call requestDifferenceEnumerate -> requestAndExecute -> [ Main proces ]
     *
     * @param requestCode The request dataclass ID. This value cannot be <tt>null</tt>.
     * @param earliestIndex The earliest index of range
     * @param latestIndex The latest index of range
     * @param requestDifferenceEnumerateDataClassCallback The callback interface when the dataclass is get
     *            request replied. This value cannot be <tt>null</tt>.
     */
    public void requestDifferenceEnumerateDataClass(DataClassId requestCode, int earliestIndex, int latestIndex,
            RequestDifferenceEnumerateDataClassCallback requestDifferenceEnumerateDataClassCallback) {
        requestAndExecute(new RequestDifferenceEnumerateDataClassCommand(requestCode, earliestIndex, latestIndex,
            this, requestDifferenceEnumerateDataClassCallback));
    }

    /**
     * Call requestGetDataClassIndexesRange -> requestAndExecute -> [ Main proces ]
     *
     * @param requestCode The request dataclass ID. This value cannot be <tt>null</tt>.
     * @param requestGetDataClassIndexesRangeCallback The callback interface when the dataclass is get
     *            request replied. This value cannot be <tt>null</tt>.
     */
    public void requestGetDataClassIndexesRange(DataClassId requestCode,
            RequestGetDataClassIndexesRangeCallback requestGetDataClassIndexesRangeCallback) {
        requestAndExecute(new RequestGetDataClassIndexesRangeCommand(requestCode, this,
            requestGetDataClassIndexesRangeCallback));
    }

    /**
     * Call requestSetDataClass -> requestAndExecute -> [ Main proces ]
     *
     * @param binaryModel The set dataclass. This value cannot be <tt>null</tt>.
     * @param requestCode The request dataclass ID. This value cannot be <tt>null</tt>.
     * @param requestSetDataClassCallback The callback interface when replied the dataclass is set
     *            complete. This value cannot be <tt>null</tt>.
     */
    public void requestSetDataClass(IBinaryModel binaryModel, DataClassId requestCode,
            RequestSetDataClassCallback requestSetDataClassCallback) {
        requestAndExecute(new RequestSetDataClassCommand(binaryModel, requestCode, this, requestSetDataClassCallback));
    }

    public void cancelCommand() {
        if (mRequestCommand != null) {
            mRequestCommand.cancel(mCommunication);
        }
    }

    /**
     * Accept the command as the current request and start executing it.
     * 
     * @param command IRequestCommand
     */
    private void requestAndExecute(IRequestCommand command) {
        // A command is accepted when a peripheral is registered in preferences or a link is
        // already up. Only one command can run at a time.
        Peripheral peripheral = getRegisteredPeripheral();
        if (mRequestCommand != null) {
            Logger.d("command is busy.");
            command.failure(LocalError.BLE_COMMAND_IS_BUSY);
        } else if (peripheral == null && mPeripheral == null) {
            Logger.d("WellnessCommunication has no pairing device");
            command.failure(LocalError.BLE_NOT_PAIRED);
        } else if (!isBleEnabled()) {
            Logger.d("WellnessCommunication got request but Bluetooth is now disable");
            command.failure(LocalError.BLE_DISABLED);
        } else {
            // The command is stored before execution, so callbacks from any step in the ladder can
            // find and fail it.
            mRequestCommand = command;
            executeReqestedCommand();
        }
    }

    /**
     * Re-entered from asynchronous callbacks (speed mode, mutex, connect command, reconnect).
     * mRequestCommand must be non-null on entry, or the first line throws.
     */
    private synchronized void executeReqestedCommand() {
        int requiredServiceLevel = mRequestCommand.getRequiredServiceLevel();
        cancelAutoDisconnectTimer();
        // A command needing more service level than is current escalates first; the escalation
        // re-enters this method once the level is reached, so the command runs only after that.
        if (mServiceLevel < requiredServiceLevel) {
            controlServiceLevel(requiredServiceLevel);
        } else if (requiredServiceLevel >= IRequestCommand.HIGH_SPEED_MODE_STANDBY) {
            if (!mIsGotMutex) {
                lockDevice();
            } else if (!mIsSentConnectCommand) {
                sendConnectCommand();
            } else {
                mRequestCommand.execute(mCommunication);
            }
        } else {
            mRequestCommand.execute(mCommunication);
        }
    }

    /**
     * Change to Service Level
     * 
     * @param requiredServiceLevel Service level
     */
    private void controlServiceLevel(int requiredServiceLevel) {
        if (mServiceLevel >= requiredServiceLevel) {
            Logger.i("It has reached to the service level which is required");
            return;
        }
        // Without a link the first step is to connect. The connect callback resumes the pending
        // command through executeReqestedCommand.
        if (mPeripheral == null) {
            connectPeripheral(mConnectPeripheralCallback);
        } else if (requiredServiceLevel == IRequestCommand.HIGH_SPEED_MODE_STANDBY) {
            // API 19 and later switch speed directly. Older versions must first disable data
            // events; a failure there forces a reconnect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Kitkat or later
                convertSpeedModeHigh();
            } else {
                mCommunication.disableDataEvent(new CompletionCallback() {
                    @Override
                    public void onComplete(Result result) {
                        if (result.isSuccess()) {
                            convertSpeedModeHigh();
                        } else {
                            startReconnect(LocalError.resultToLocalError(result));
                        }
                    }
                });
            }
        }
    }

    /**
     * Call setCommandConfiguration -> [ Main proces ] -> executeRequestComman
     */
    private void convertSpeedModeHigh() {
        // if mCanConvertSpeedMode enable -> Under normal conditions
        // if disable -> Connection stop or complete main process.
        if (mCanConvertSpeedMode) {
            mCommunication.setCommandConfiguration(CommandConfiguration.SPEED_MODE_HIGH_SPEED,
                    new CompletionCallback() {
                        @Override
                        public void onComplete(Result result) {
                            if (result.isSuccess()) {
                                mCanConvertSpeedMode = false;
                                // Level 7 is the high speed level; it is reached only after the
                                // speed mode change succeeds.
                                mServiceLevel = IRequestCommand.HIGH_SPEED_MODE_STANDBY;
                                executeReqestedCommand();
                            } else {
                                startReconnect(LocalError.resultToLocalError(result));
                            }
                        }
                    });
        } else {
            startReconnect(LocalError.ERROR_NONE);
        }
    }

    /**
     * Call sendConnectCommand -> executeReqestComman
     */
    private void sendConnectCommand() {
        mCommunication.sendConnectCommand(new CompletionCallback() {
            @Override
            public void onComplete(Result result) {
                if (result.isSuccess()) {
                    // The flag is cleared only by startReconnect, so the connect command is sent
                    // once per link.
                    mIsSentConnectCommand = true;
                    executeReqestedCommand();
                } else {
                    startReconnect(LocalError.resultToLocalError(result));
                }
            }
        });
    }

    /**
     * Call lockMutex -> executeReqestComman
     */
    private synchronized void lockDevice() {
        // The mutex may only be taken at high speed. Returning here leaves the command pending
        // with no further step scheduled.
        if (mServiceLevel < IRequestCommand.HIGH_SPEED_MODE_STANDBY) {
            Logger.e("can't exec lock device because speed mode isn't high");
            return;
        }

        mCommunication.lockMutex(new CompletionCallback() {
            @Override
            public void onComplete(Result result) {
                if (result.isSuccess()) {
                    mIsGotMutex = true;
                    executeReqestedCommand();
                } else {
                    // Any failure to lock is reported as BLE_MUTEX, not the underlying result.
                    startReconnect(LocalError.BLE_MUTEX);
                }
            }
        });
    }

    /**
     * Resets all connection state to level 0 before any callback fires, so a later
     * executeReqestedCommand has to walk the whole ladder again: connect, speed mode, mutex,
     * connect command.
     */
    private synchronized void startReconnect(final LocalError error) {
        // Captured before mPeripheral is cleared; the forced disconnect is needed only if a link
        // was up.
        final boolean doDisconnect = (mPeripheral != null);

        clearConnection();

        // Both paths end in startReconnectSub, so the communication object is always recreated,
        // whether or not the forced disconnect succeeded.
        if (doDisconnect) {
            mCommunication.forceDisconnectPeripheral(new CompletionCallback() {
                @Override
                public void onComplete(Result result) {
                    startReconnectSub(error);
                    }
            });
        } else {
            startReconnectSub(error);
        }
    }

    /**
     * Drops the link state to service level 0 and stops both timers.
     */
    private void clearConnection() {
        mServiceLevel = 0;
        mPeripheral = null;
        mIsGotMutex = false;
        mIsSentConnectCommand = false;

        cancelConnectTimer();
        cancelAutoDisconnectTimer();
    }

    /**
     * Recreate the communication, fail the pending command on error and reconnect.
     *
     * @param error Cause of the reconnect
     */
    private void startReconnectSub(final LocalError error) {
        // The old communication object is discarded and a new one created. Callbacks already
        // registered on the old object, such as the disconnect observer, are set again in
        // connectPeripheral.
        mCommunication.destroy();
        mCommunication = com.epson.pulsenseview.wellnesscommunication.WellnessCommunication.create(mContext);
        // ERROR_NONE marks a routine reconnect (timeout retry, auto disconnect, speed mode already
        // used). The pending command survives it and resumes after the reconnect.
        if (!error.isSuccess()) {
            if (mRequestCommand != null) {
                mRequestCommand.failure(error);
                mRequestCommand = null;
            }
        }
        // An encryption failure is handled by turning Bluetooth off and on before reconnecting.
        // Every other cause reconnects directly.
        if (error == LocalError.BLE_GATT_INSUFFICIENT_ENCRYPTION) {
            resetBluetoothAndReconnect();
        } else {
            reconnect();
        }
    }

    /**
     * Connect again after a short standby time, counting the retry.
     */
    private void reconnect() {
        // Runs on the main looper after a 1 second wait. The retry count is raised only when the
        // retry actually starts.
        new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // This counter is compared against mConnectRetryCountLimit in the connect callback
                // and the connect timer; each reaches the limit-reached path and resets it to 0.
                mConnectRetryCount++;
                connectPeripheral(mConnectPeripheralCallback);
            }
        }, RECONNECT_STANDBY_TIME);
    }

    /**
     * Call disableBluetooth -> enableBluetooth -> reconnect
     */
    private void resetBluetoothAndReconnect() {
        // Bluetooth is re-enabled only if disabling succeeded. Either way a reconnect follows, and
        // a failure to enable is not checked.
        mCommunication.disableBluetooth(new CompletionCallback() {
            @Override
            public void onComplete(Result result) {
                if (result.isSuccess()) {
                    mCommunication.enableBluetooth(new CompletionCallback() {
                        @Override
                        public void onComplete(Result result) {
                            reconnect();
                        }
                    });
                } else {
                    reconnect();
                }
            }
        });
    }

    @Override
    public void onFinish(LocalError error) {
        // A busy rejection comes from a second command that never became mRequestCommand; clearing
        // here would drop the command that is actually running.
        if (error == LocalError.BLE_COMMAND_IS_BUSY) {
            // there isn't rights to clear because the command was already appended.
            return;
        }
        // Any result but busy frees the slot for the next command.
        mRequestCommand = null;
        // Start the auto disconnect timer while in the high speed service level.
        if (mServiceLevel >= IRequestCommand.HIGH_SPEED_MODE_STANDBY) {
            startAutoDisconnectTimer();
        }
    }

    private void startConnectTimer() {
        cancelConnectTimer();
        // A timeout of 0 disables the connect timer, so a stalled connect never times out.
        if (mConnectTimeout == 0) {
            return;
        }

        mConnectTimer = new Timer();
        // Runs on the Timer thread, not the main thread. With the default of 40 seconds it fires
        // 40000 ms after the connect starts.
        mConnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.d("connect timeout. retry count: " + mConnectRetryCount);
                mConnectTimer = null;
                mCommunication.disconnectPeripheral();

                // With the default limit of 3, up to three timeout retries take place; the next
                // timeout reports BLE_CONNECT_TIMEOUT_ERROR and resets the count.
                if (mConnectRetryCount >= mConnectRetryCountLimit) {
                    mConnectRetryCount = 0;
                    handleConnectPeripheralError(LocalError.BLE_CONNECT_TIMEOUT_ERROR);
                } else {
                    // let's just reconnect from the beginning.
                    startReconnect(LocalError.ERROR_NONE);
                }
            }
        }, TimeUnit.SECONDS.toMillis(mConnectTimeout));
    }

    private void cancelConnectTimer() {
        if (mConnectTimer != null) {
            mConnectTimer.cancel();
            mConnectTimer = null;
        }
    }

    private void startAutoDisconnectTimer() {
        cancelAutoDisconnectTimer();
        mAutoDisconnectTimer = new Timer();
        mAutoDisconnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The reconnect happens only if no command arrived meanwhile; it lowers the
                // service level to 0.
                if (mRequestCommand == null) {
                    Logger.d("Auto Disconnect Timer: fired -> reconnect.");
                    startReconnect(LocalError.ERROR_NONE);
                } else {
                    Logger.d("Auto Disconnect Timer: fired -> cancel.");
                }
                mAutoDisconnectTimer = null;
            }
        }, TimeUnit.SECONDS.toMillis(AUTO_DISCONNECT_TIMEOUT));
    }

    private void cancelAutoDisconnectTimer() {
        if (mAutoDisconnectTimer != null) {
            mAutoDisconnectTimer.cancel();
            mAutoDisconnectTimer = null;
        }
    }

    /**
     * Only the final ON and OFF states are reported; the intermediate turning states are ignored.
     */
    private static BroadcastReceiver mBluetoothStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mStateChangedCallback != null) {
                Bundle extras = intent.getExtras();
                final int state = extras.getInt(BluetoothAdapter.EXTRA_STATE);
                if (state == BluetoothAdapter.STATE_ON) {
                    mStateChangedCallback.onEnabled();
                }
                if (state == BluetoothAdapter.STATE_OFF) {
                    mStateChangedCallback.onDisabled();
                }
            }
        }
    };

    private ConnectCallback mConnectCallback = new ConnectCallback() {
        @Override
        public void onConnect(Peripheral peripheral, Result result) {
            // Any connect result ends the timeout, so the timer cannot fire a reconnect while this
            // callback is handled.
            cancelConnectTimer();
            if (result.isSuccess()) {
                // Each new link allows exactly one speed mode change.
                mCanConvertSpeedMode = true;
                mPeripheral = peripheral;
                // when the command which requested peripheral is not worked.
                if (mRequestCommand == null) {
                    if (mConnectPeripheralCallback != null) {
                        mConnectPeripheralCallback.onConnected();
                    }
                }
                mConnectRetryCount = 0;

                // if command is already worked, retry is needed here.
                if (mRequestCommand != null) {
                    executeReqestedCommand();
                }
            } else {
                // analyze result
                if (mConnectRetryCount >= mConnectRetryCountLimit) {
                    mConnectRetryCount = 0;
                    handleConnectPeripheralError(LocalError.resultToLocalError(result));
                } else {
                    LocalError error = LocalError.resultToLocalError(result);
                    // A lost pairing is reported at once, with no retry.
                    if (error == LocalError.BLE_LOST_PAIRING) {
                        mConnectRetryCount = 0;
                        handleConnectPeripheralError(error);
                    } else {
                        // the retry count is increased by reconnect
                        startReconnect(error);
                    }
                }
            }
        }
    };

    private DisconnectCallback mDisconnectCallback = new DisconnectCallback() {
        @Override
        public void onDisconnect(Result result) {
            Logger.d("peripheral is disconnected");

            // Captured before clearing, so a disconnect during an unfinished connect does not
            // start a reconnect.
            boolean isConnected = (mPeripheral != null);
            mPeripheral = null;

            if (mRequestCommand == null) {
                if (mConnectPeripheralCallback != null) {
                    mConnectPeripheralCallback.onDisconnected();
                }
            }

            LocalError error = LocalError.resultToLocalError(result);
            if (isConnected) {
                // An unpaired device is reported, not retried. Any other drop of an established
                // link reconnects, and a pending command resumes afterwards.
                if (error == LocalError.BLE_NOT_PAIRED) {
                    handleConnectPeripheralError(error);
                } else {
                    startReconnect(error);
                }
            }
        }
    };



}
