/*
 * Gives each Robolectric test a fresh WellnessCommunication on the application context, with
 * Bluetooth enabled and one StandInDevice added, plus a shared Recorder. Its helpers drive the
 * main looper, where answers arrive as posted tasks.
 */
package com.epson.pulsenseapi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.epson.pulsenseapi.ble.constant.DataClassId;
import com.epson.pulsenseview.wellnesscommunication.bluetooth.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * An app with Bluetooth on and one stand-in wristband in range, not yet registered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LibraryTestBase {

    protected WellnessCommunication communication;
    protected StandInDevice device;
    protected final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        device = StandInDevice.add("PS-600 wristband", "6e400001-0000-4000-8000-000000000600");
        communication = WellnessCommunication.getInstance(RuntimeEnvironment.getApplication());
        communication.enableBle(true);
        // Runs every task the setup queued, so each test starts from a settled state.
        idle();
    }

    @After
    public void tearDown() {
        communication.destroy();
        // The devices are held statically, so without this they would carry into the next test.
        StandInDevice.removeAll();
    }

    protected void register() throws Exception {
        communication.registerPeripheral(device.toPeripheral());
    }

    protected void put(DataClassId dataClassId, int index, byte[] body) {
        device.putRecord(dataClassId.getDataClassId(), index, body);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the main looper run one answer at a time until the app has seen the event.
     */
    protected void runUntil(String event) {
        while (!recorder.events.contains(event)) {
            // Runs a single task per step, so the test can check state right after the event while
            // later answers stay queued.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
