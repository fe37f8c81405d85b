/*
 * Walks one app session in order. It puts a battery level and three daily activity records on a
 * StandInDevice, turns Bluetooth on, scans and keeps the peripheral found, then registers and
 * connects it. It reads the battery level, enumerates the activity records, and finally destroys
 * the instance and removes the devices. Each asynchronous call is followed by idle(), because
 * callbacks run only while the main looper runs; each callback prints what it receives.
 */
package com.epson.pulsenseapi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.epson.pulsenseapi.ble.callback.BleScanCallback;
import com.epson.pulsenseapi.ble.callback.ConnectPeripheralCallback;
import com.epson.pulsenseapi.ble.callback.RequestEnumerateDataClassCallback;
import com.epson.pulsenseapi.ble.callback.RequestGetDataClassCallback;
import com.epson.pulsenseapi.ble.constant.DataClassId;
import com.epson.pulsenseapi.ble.constant.LocalError;
import com.epson.pulsenseapi.model.BatteryLevelModel;
import com.epson.pulsenseapi.model.IBinaryModel;
import com.epson.pulsenseview.wellnesscommunication.bluetooth.Peripheral;
import com.epson.pulsenseview.wellnesscommunication.bluetooth.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One short example of the library used as an app would, on the stand-in wristband from stubs/:
 * find it, register and connect it, read its battery level and enumerate its daily activity.
 * Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Written by onScan while idle() runs, and read after idle() returns; if several peripherals
     * are reported it holds the last one.
     */
    private Peripheral mFound;

    @Test
    public void run() throws Exception {
        // The wristband holds a battery level and three days of accumulated activity: calories in
        // tenths, then four times as seconds, minutes, hours.
        StandInDevice device = StandInDevice.add("PS-500 example", "4a2f0c3e-0000-4000-8000-00000000e500");
        device.putRecord(DataClassId.BatteryLevel.getDataClassId(), 0, new byte[] { 87 });
        for (int day = 0; day < 3; day++) {
            ByteBuffer bytes = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
            // Two ints that grow per day: day 0 stores 14500 and 2300, day 2 stores 16500 and
            // 3200.
            bytes.putInt(14500 + day * 1000).putInt(2300 + day * 450);
            // The remaining twelve bytes; only the fifth changes per day, giving 40, 41 and 42.
            bytes.put(new byte[] { 10, 25, 1, 0, (byte) (40 + day), 3, 30, 15, 0, 0, 45, 5 });
            device.putRecord(DataClassId.AccumulateDailyActivity.getDataClassId(), day, bytes.array());
        }

        WellnessCommunication communication = WellnessCommunication.getInstance(RuntimeEnvironment.getApplication());
        // Bluetooth must be on before scanning or connecting, otherwise both are refused with
        // BLE_DISABLED.
        communication.enableBle(true);
        idle();

        communication.scanPeripherals(new BleScanCallback() {
            @Override
            public void onScan(Peripheral peripheral) {
                System.out.println("found " + peripheral.getName() + " (" + peripheral.getUuid() + ")");
                mFound = peripheral;
            }

            @Override
            public void onError(LocalError error) {
                System.out.println("scan error " + error.getErrorCoodeString());
            }
        });
        idle();
        // Stops the scan, since a new scan is refused while one still runs.
        communication.stopScan();

        // Connecting is refused unless a peripheral is registered, so this must come first;
        // registerPeripheral can throw, which run passes on.
        communication.registerPeripheral(mFound);
        communication.connectPeripheral(new ConnectPeripheralCallback() {
            @Override
            public void onConnected() {
                System.out.println("connected");
            }

            @Override
            public void onDisconnected() {
                System.out.println("disconnected");
            }

            @Override
            public void onError(LocalError error) {
                System.out.println("connect error " + error.getErrorCoodeString());
            }
        });
        idle();

        communication.requestGetDataClass(DataClassId.BatteryLevel, new RequestGetDataClassCallback() {
            @Override
            public void onSuccess(IBinaryModel model) {
                // The cast holds because DataClassId maps BatteryLevel to BatteryLevelModel.
                System.out.println("battery level " + ((BatteryLevelModel) model).getBatteryLevel() + "%");
            }

            @Override
            public void onError(LocalError error) {
                System.out.println("battery level error " + error.getErrorCoodeString());
            }

            @Override
            public void onCancel() {
            }
        });
        idle();

        communication.requestEnumerateDataClass(DataClassId.AccumulateDailyActivity, new RequestEnumerateDataClassCallback() {
            @Override
            public void onStartEnumerate(int count) {
                System.out.println(count + " daily activity records");
            }

            @Override
            public void onProgress(int current, int count) {
                // Printed without a newline, so each progress count shares a line with the model
                // printed next.
                System.out.print(current + "/" + count + " ");
            }

            @Override
            public void onEnumerate(IBinaryModel model) {
                System.out.println(model);
            }

            @Override
            public void onFinishEnumerate() {
                System.out.println("enumeration finished");
            }

            @Override
            public void onError(LocalError error) {
                System.out.println("enumeration error " + error.getErrorCoodeString());
            }

            @Override
            public void onCancel() {
            }
        });
        idle();

        // The instance and the devices are held statically, so both are cleared for any test that
        // runs after this one.
        communication.destroy();
        StandInDevice.removeAll();
    }

    /**
     * Lets the main looper run, as the phone would between the app's calls.
     */
    private static void idle() {
        // Runs every task already queued on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
