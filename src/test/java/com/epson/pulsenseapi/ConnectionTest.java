/*
 * Checks the shared WellnessCommunication instance and its ties to Bluetooth. That covers the
 * logger and log level, switching Bluetooth and the adapter's state broadcasts, scanning, keeping
 * one registered wristband, range checks on the connect settings, and connecting, reconnecting and
 * recovering from a dropped link. Callbacks reach the recorder as strings. The looper runs only
 * when a test calls idle, idleFor or runUntil, so an event asserted with no idle after its call
 * was delivered during that call.
 */
package com.epson.pulsenseapi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.epson.pulsenseapi.ble.constant.DataClassId;
import com.epson.pulsenseapi.ble.constant.LocalError;
import com.epson.pulsenseapi.exception.WellnessCommunicationException;
import com.epson.pulsenseview.wellnesscommunication.bluetooth.StandInDevice;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The instance and its logging, Bluetooth, scan, registration, settings, connection.
 */
public class ConnectionTest extends LibraryTestBase {

    @Test
    public void instanceLogsThroughTheAppsLoggerAtItsLevel() {
        final List<String> log = new ArrayList<>();
        // Collects only the message text and ignores the level.
        WellnessCommunication.setLogger((level, message) -> log.add(message));
        WellnessCommunication.setLogLevel(WellnessCommunication.LOG_LEVEL_ALL);
        assertSame(communication, WellnessCommunication.getInstance(RuntimeEnvironment.getApplication()));

        communication.requestGetDataClass(DataClassId.BatteryLevel, recorder);
        WellnessCommunication.setLogLevel(WellnessCommunication.LOG_LEVEL_ERROR);
        communication.requestGetDataClass(DataClassId.BatteryLevel, recorder);
        // The logger and the level are static, so they are set back here and later tests do not
        // write into this list.
        WellnessCommunication.setLogger(null);
        WellnessCommunication.setLogLevel(WellnessCommunication.LOG_LEVEL_ALL);
        // Only the first refused get is logged: once the level is raised to LOG_LEVEL_ERROR, the
        // same no-pairing message is no longer passed to the logger.
        assertEquals(asList("WellnessCommunication has no pairing device"), log);

        // After destroy, getInstance builds a new instance, and the field takes it so the code
        // after this test uses a live one.
        communication.destroy();
        WellnessCommunication next = WellnessCommunication.getInstance(RuntimeEnvironment.getApplication());
        assertNotSame(communication, next);
        communication = next;
    }

    @Test
    public void bluetoothSwitchesAndReportsTheSystemsStateChanges() {
        communication.setBleStateChangedCallback(recorder);
        assertTrue(communication.isBleEnabled());
        communication.enableBle(false);
        idle();
        assertFalse(communication.isBleEnabled());

        // TURNING_ON raises no event, ON gives onEnabled and OFF gives onDisabled. Because the
        // list starts with onEnabled, enableBle(false) raised no event of its own.
        for (int state : new int[] { BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_OFF }) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
            idle();
        }
        assertEquals(asList("onEnabled", "onDisabled"), recorder.events);
    }

    @Test
    public void scanReportsConnectedWristbandsFirstThenAcceptedNames() throws Exception {
        register();
        communication.connectPeripheral(recorder);
        idle();
        // Adds a device with another name prefix, a device with no name, and a PS-100. The scan
        // reports the connected registered wristband first, then only the PS-100.
        StandInDevice.add("XX-600 other", "uuid-other");
        StandInDevice.add(null, "uuid-nameless");
        StandInDevice.add("PS-100 second", "uuid-second");
        recorder.events.clear();

        communication.scanPeripherals(recorder);
        idle();
        assertEquals(asList("onScan PS-600 wristband", "onScan PS-100 second"), recorder.events);
    }

    @Test
    public void scanIsRefusedWhileRunningAndWithBluetoothOff() {
        communication.scanPeripherals(recorder);
        // A second scan while the first still runs is refused with BLE_INTERNAL_STATE_ERROR, and
        // the first scan reports nothing before stopScan.
        communication.scanPeripherals(recorder);
        communication.stopScan();
        communication.enableBle(false);
        idle();
        communication.scanPeripherals(recorder);
        assertEquals(asList("onError BLE_INTERNAL_STATE_ERROR", "onError BLE_DISABLED"), recorder.events);
    }

    @Test
    public void registrationKeepsOneWristband() throws Exception {
        register();
        assertEquals(device.getUuid(), communication.getRegisteredPeripheral().getUuid());
        // Registering while a wristband is already registered throws BLE_REGISTRATION_DUPLICATED
        // instead of replacing it.
        assertRefused(LocalError.BLE_REGISTRATION_DUPLICATED, this::register);

        communication.unregisterPeripheral();
        assertNull(communication.getRegisteredPeripheral());
        register();
    }

    @Test
    public void settingsOutsideTheirRangesAreRefused() throws Exception {
        // The bounds are accepted inclusively: a retry count from 0 to 10 and a timeout from 0 to
        // 60. One step beyond either end is refused with BLE_INVALID_PARAMETER.
        communication.setConnectRetryCount(0);
        communication.setConnectRetryCount(10);
        communication.setConnectTimeout(0);
        communication.setConnectTimeout(60);
        assertRefused(LocalError.BLE_INVALID_PARAMETER, () -> communication.setConnectRetryCount(-1));
        assertRefused(LocalError.BLE_INVALID_PARAMETER, () -> communication.setConnectRetryCount(11));
        assertRefused(LocalError.BLE_INVALID_PARAMETER, () -> communication.setConnectTimeout(-1));
        assertRefused(LocalError.BLE_INVALID_PARAMETER, () -> communication.setConnectTimeout(61));
    }

    @Test
    public void connectsAndDisconnectsTheRegisteredWristband() throws Exception {
        register();
        communication.connectPeripheral(recorder);
        idle();
        assertTrue(device.isLinked());
        // Disconnecting takes effect during the call: the link is down and onDisconnected is
        // recorded with no idle() in between.
        communication.disconnectPeripheral();
        assertFalse(device.isLinked());
        assertEquals(asList("onConnected", "onDisconnected"), recorder.events);
    }

    @Test
    public void commandAfterADisconnectConnectsAgain() throws Exception {
        register();
        put(DataClassId.BatteryLevel, 0, new byte[] { 50 });
        communication.requestGetDataClass(DataClassId.BatteryLevel, recorder);
        idle();
        communication.disconnectPeripheral();
        // No explicit connect comes first; the command connects again on its own and succeeds.
        communication.requestGetDataClass(DataClassId.BatteryLevel, recorder);
        idle();
        assertEquals(asList("onSuccess", "onSuccess"), recorder.events);
        assertTrue(device.isLinked());
    }

    @Test
    public void connectNeedsARegisteredWristbandAndBluetooth() throws Exception {
        communication.connectPeripheral(recorder);
        register();
        communication.enableBle(false);
        idle();
        communication.connectPeripheral(recorder);
        assertEquals(asList("onError BLE_PERIPHERAL_NOT_REGISTRATED", "onError BLE_DISABLED"), recorder.events);
    }

    @Test
    public void wristbandOutOfReachIsRetriedThenReported() throws Exception {
        register();
        communication.setConnectRetryCount(1);
        device.setInRange(false);
        // With one retry and the wristband out of range, nothing is reported during the first
        // idle(). The GATT error arrives only after idleFor(1000).
        communication.connectPeripheral(recorder);
        idle();
        assertEquals(Collections.emptyList(), recorder.events);
        idleFor(1000);
        assertEquals(asList("onError BLE_GATT_ERROR"), recorder.events);
    }

    @Test
    public void linkDropFailsTheRunningCommandAndReconnects() throws Exception {
        register();
        put(DataClassId.AccumulateDailyExercise, 0, new byte[8]);
        put(DataClassId.BatteryLevel, 0, new byte[] { 50 });
        communication.setConnectPeripheralCallback(recorder);
        communication.requestEnumerateDataClass(DataClassId.AccumulateDailyExercise, recorder);
        runUntil("onStartEnumerate 1");
        // Dropping the link in the middle of the enumeration fails it with
        // BLE_PERIPHERAL_NOT_CONNECTED and raises onDisconnected. Back in range, the connection
        // comes back without a call (onConnected), and the dropped record stays unmarked.
        device.setInRange(false);
        idle();
        device.setInRange(true);
        idleFor(1000);
        assertTrue(device.isLinked());
        communication.requestGetDataClass(DataClassId.BatteryLevel, recorder);
        idle();
        assertEquals(asList("onStartEnumerate 1", "onError BLE_PERIPHERAL_NOT_CONNECTED", "onDisconnected",
                "onConnected", "onSuccess"), recorder.events);
        assertFalse(device.isUploaded(DataClassId.AccumulateDailyExercise.getDataClassId(), 0));
    }

    /**
     * Runs the call, requires a WellnessCommunicationException, and compares the LocalError it
     * carries.
     */
    private static void assertRefused(LocalError error, ThrowingRunnable call) {
        assertEquals(error, assertThrows(WellnessCommunicationException.class, call).getLocalError());
    }
}
