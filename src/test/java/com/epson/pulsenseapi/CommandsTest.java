/*
 * Drives the data commands of WellnessCommunication against a registered StandInDevice and checks
 * what comes back. The recorder keeps the callback events as strings such as "onError
 * BLE_DISABLED", and keeps the parsed models in arrival order. Most tests register, store raw
 * little-endian records on the device, and issue one command at a time with idle() in between,
 * because a second command issued while one is still pending is refused as busy. The tests cover
 * reading and writing models, enumeration with upload marks, difference enumeration over wrapping
 * indexes, index ranges, reset, factory mode and cancellation.
 */
package com.epson.pulsenseapi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.epson.pulsenseapi.ble.constant.DataClassId;
import com.epson.pulsenseapi.model.AccumulateDailyExerciseModel;
import com.epson.pulsenseapi.model.AccumulateDailyZoneModel;
import com.epson.pulsenseapi.model.BatteryLevelModel;
import com.epson.pulsenseapi.model.BioInformationModel;
import com.epson.pulsenseapi.model.IBinaryModel;
import com.epson.pulsenseapi.model.LightMeasureLogModel;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * The commands on the registered wristband, which connect on their own.
 */
public class CommandsTest extends LibraryTestBase {

    private static final int EXERCISE = DataClassId.AccumulateDailyExercise.getDataClassId();

    @Test
    public void readsBatteryLevelAndBioInformation() throws Exception {
        register();
        put(DataClassId.BatteryLevel, 0, new byte[] { 64 });
        // Bytes 2 to 9 hold sex, one byte the test does not check, height, weight, birth year,
        // month and day; the activity level is a short at offset 32.
        put(DataClassId.BioInformation, 0, ByteBuffer.allocate(34).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 1).put((byte) 0).putShort((short) 172).putShort((short) 650)
                .putShort((short) 1990).put((byte) 7).put((byte) 15).putShort(32, (short) 175).array());
        communication.requestGetDataClass(DataClassId.BatteryLevel, recorder);
        idle();
        communication.requestGetDataClass(DataClassId.BioInformation, recorder);
        idle();

        // The models list follows call order: index 0 is the battery model and index 1 the bio
        // model.
        assertEquals(asList("onSuccess", "onSuccess"), recorder.events);
        assertEquals(64, ((BatteryLevelModel) recorder.models.get(0)).getBatteryLevel());
        BioInformationModel bio = (BioInformationModel) recorder.models.get(1);
        assertEquals(1, bio.getSex());
        assertEquals(172, bio.getHeight());
        assertEquals(650, bio.getWeight());
        assertEquals(1990, bio.getBirthday().getYear());
        assertEquals(7, bio.getBirthday().getMonth());
        assertEquals(15, bio.getBirthday().getDay());
        assertEquals(175, bio.getPhysicalAcitivityLevel());
    }

    @Test
    public void writesAChangedModelBack() throws Exception {
        register();
        put(DataClassId.BioInformation, 0, new byte[34]);
        communication.requestGetDataClass(DataClassId.BioInformation, recorder);
        idle();
        BioInformationModel bio = (BioInformationModel) recorder.models.get(0);
        // 0x0203 is written little-endian, so the low byte 3 lands at offset 32 and the high byte
        // 2 at offset 33, which the asserts read back from the device.
        bio.setPhysicalAcitivityLevel(0x0203);
        communication.requestSetDataClass(bio, DataClassId.BioInformation, recorder);
        idle();

        assertEquals(asList("onSuccess", "onSuccess"), recorder.events);
        byte[] written = device.getRecord(DataClassId.BioInformation.getDataClassId(), 0);
        assertEquals(3, written[32]);
        assertEquals(2, written[33]);
    }

    @Test
    public void modelWithoutBytesIsRefusedAndTheNextCommandRuns() throws Exception {
        register();
        put(DataClassId.FirmwareInformation, 0, "1.02 ".getBytes());
        put(DataClassId.BatteryLevel, 0, new byte[] { 30 });
        communication.requestGetDataClass(DataClassId.FirmwareInformation, recorder);
        idle();
        // Writing the firmware model back is expected to fail with UNKNOWN_ERROR. The battery get
        // that follows must still succeed, so a refused write cannot leave the command slot held.
        communication.requestSetDataClass(recorder.models.get(0), DataClassId.FirmwareInformation, recorder);
        idle();
        communication.requestGetDataClass(DataClassId.BatteryLevel, recorder);
        idle();
        assertEquals(asList("onSuccess", "onError UNKNOWN_ERROR", "onSuccess"), recorder.events);
    }

    @Test
    public void enumeratesRecordsNotUploadedAndMarksThem() throws Exception {
        register();
        put(DataClassId.AccumulateDailyExercise, 7, exercise(1200));
        put(DataClassId.AccumulateDailyExercise, 8, exercise(8000));
        put(DataClassId.AccumulateDailyExercise, 9, exercise(99));
        // Index 7 counts as already uploaded, so the first run enumerates only 8 and 9 and marks
        // them. The second run then finds nothing left, reports a count of 0 and sends no
        // onEnumerate.
        device.setUploaded(EXERCISE, 7);
        for (int run = 0; run < 2; run++) {
            communication.requestEnumerateDataClass(DataClassId.AccumulateDailyExercise, recorder);
            idle();
        }

        // Each onProgress comes just before its model, counting 1/2 and then 2/2.
        assertEquals(asList("onStartEnumerate 2", "onProgress 1/2", "onEnumerate", "onProgress 2/2", "onEnumerate",
                "onFinishEnumerate", "onStartEnumerate 0", "onFinishEnumerate"), recorder.events);
        assertEquals(8000L, (long) ((AccumulateDailyExerciseModel) recorder.models.get(0)).getAccumulateSteps());
        assertEquals(99L, (long) ((AccumulateDailyExerciseModel) recorder.models.get(1)).getAccumulateSteps());
        assertTrue(device.isUploaded(EXERCISE, 8));
        assertTrue(device.isUploaded(EXERCISE, 9));
    }

    @Test
    public void measurementLogsComeWithTheirSummaryInFront() throws Exception {
        register();
        // A 128-byte summary with byte 0 set to 1 and the steps 4321 as an int at offset 52; both
        // log kinds read their steps from it.
        byte[] summary = ByteBuffer.allocate(128).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1).putInt(52, 4321).array();
        // Three 4-byte little-endian values, read back as the heart rates 61, 75 and 90.
        byte[] log = { 61, 0, 0, 0, 75, 0, 0, 0, 90, 0, 0, 0 };
        // The summaries sit under their own ids at the same index 4 as the logs they belong to.
        device.putRecord(0x5110, 4, summary);
        device.putRecord(0x5111, 4, summary);
        put(DataClassId.MeasurementLog, 4, log);
        put(DataClassId.LightMeasurementLog, 4, log);
        communication.requestEnumerateDataClass(DataClassId.MeasurementLog, recorder);
        idle();
        communication.requestEnumerateDataClass(DataClassId.LightMeasurementLog, recorder);
        idle();

        assertEquals(2, recorder.models.size());
        for (IBinaryModel model : recorder.models) {
            assertEquals(4321, ((LightMeasureLogModel) model).getSteps());
            assertArrayEquals(new int[] { 61, 75, 90 }, ((LightMeasureLogModel) model).getHeartrate());
        }
    }

    @Test
    public void differenceEnumerationStartsAfterTheStoredIndex() throws Exception {
        register();
        for (int index = 5; index <= 8; index++) {
            // Byte 0 of each record holds its own index, so the record at index 8 reports a
            // below-zone time of 8.
            put(DataClassId.AccumulateDailyZone, index, new byte[] { (byte) index, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
        }
        // A stored pair of -1, -1 starts at the first record, 5, and each event carries the
        // earliest index of this run and then the record's own index.
        assertEquals(asList("onEnumerate 5 5", "onEnumerate 5 6", "onEnumerate 5 7", "onEnumerate 5 8"), difference(-1, -1));
        // With a stored pair of 5, 6 the run starts after 6, at 7, so 7 is reported as the
        // earliest index.
        assertEquals(asList("onEnumerate 7 7", "onEnumerate 7 8"), difference(5, 6));
        // When the stored latest index is already the last record, 8, nothing is enumerated, but
        // onFinishEnumerate still arrives.
        assertEquals(asList(), difference(5, 8));
        // A stored pair that matches no record on the device starts over from 5.
        assertEquals(asList("onEnumerate 5 5", "onEnumerate 5 6", "onEnumerate 5 7", "onEnumerate 5 8"), difference(1, 3));
        // difference() clears only the events, so the models pile up: the first run added four (5
        // to 8) and the second added two (7, 8). Position 5 therefore holds the record at index 8.
        assertEquals(8L, (long) ((AccumulateDailyZoneModel) recorder.models.get(5)).getAccumulateBelowTime());
    }

    @Test
    public void differenceEnumerationFollowsWrappedIndexes() throws Exception {
        register();
        // Indexes wrap from 2047 to 0, so these four records follow each other as 2046, 2047, 0,
        // 1.
        for (int index : new int[] { 2046, 2047, 0, 1 }) {
            put(DataClassId.AccumulateDailyZone, index, new byte[15]);
        }
        // After 2047 the next index is 0, and the earliest index reported is the first record of
        // this run, 0, not the device's 2046.
        assertEquals(asList("onEnumerate 0 0", "onEnumerate 0 1"), difference(2046, 2047));
        assertEquals(asList("onEnumerate 1 1"), difference(2047, 0));
        assertEquals(asList(), difference(0, 1));
        // A pair that matches none of the stored indexes enumerates all four records.
        assertEquals(4, difference(100, 200).size());
    }

    @Test
    public void indexRangeGivesFirstAndLastOrMinusOneWhenEmpty() throws Exception {
        register();
        for (int index : new int[] { 2047, 0, 1 }) {
            put(DataClassId.EventMarker, index, new byte[11]);
        }
        communication.requestGetDataClassIndexesRange(DataClassId.EventMarker, recorder);
        idle();
        communication.requestGetDataClassIndexesRange(DataClassId.AccumulateDailyActivity, recorder);
        idle();
        // The range follows the wrap: the earliest index, 2047, is numerically larger than the
        // latest, 1. A class with no records gives -1 for both.
        assertEquals(asList("onSuccess 2047 1", "onSuccess -1 -1"), recorder.events);
    }

    @Test
    public void resetReachesTheWristband() throws Exception {
        register();
        communication.resetDevice(recorder);
        idle();
        assertEquals(asList("onSuccess"), recorder.events);
        assertEquals(1, device.getResetCount());
    }

    @Test
    public void factoryModeReachesTheWristband() throws Exception {
        register();
        communication.setFactoryMode(recorder);
        idle();
        assertEquals(asList("onSuccess"), recorder.events);
        assertTrue(device.isFactoryMode());
    }

    @Test
    public void cancelStopsTheEnumerationAndTheNextCommandRuns() throws Exception {
        register();
        put(DataClassId.AccumulateDailyExercise, 0, exercise(1));
        put(DataClassId.BatteryLevel, 0, new byte[] { 20 });
        communication.requestEnumerateDataClass(DataClassId.AccumulateDailyExercise, recorder);
        // Cancels after onStartEnumerate but before any model arrives; the result is onCancel, and
        // index 0 stays unmarked.
        runUntil("onStartEnumerate 1");
        communication.cancelCommand();
        idle();
        communication.requestGetDataClass(DataClassId.BatteryLevel, recorder);
        idle();
        assertEquals(asList("onStartEnumerate 1", "onCancel", "onSuccess"), recorder.events);
        assertFalse(device.isUploaded(EXERCISE, 0));
    }

    @Test
    public void cancelWhileARequestRunsEndsTheCommandOnce() throws Exception {
        register();
        put(DataClassId.BatteryLevel, 0, new byte[] { 20 });
        put(DataClassId.AccumulateDailyZone, 0, new byte[DataClassId.AccumulateDailyZone.getDataClassSize()]);
        communication.requestGetDataClass(DataClassId.BatteryLevel, recorder);
        idle();
        // The link is up at high speed now, so each command sends its first request at once.
        communication.requestGetDataClass(DataClassId.BatteryLevel, recorder);
        communication.cancelCommand();
        // The battery model read by the first get is sent back here; the cancel right after it
        // ends the command before it completes.
        communication.requestSetDataClass(recorder.models.get(0), DataClassId.BatteryLevel, recorder);
        communication.cancelCommand();
        communication.requestDifferenceEnumerateDataClass(DataClassId.AccumulateDailyZone, recorder);
        communication.cancelCommand();
        communication.requestGetDataClassIndexesRange(DataClassId.AccumulateDailyZone, recorder);
        communication.cancelCommand();
        communication.requestGetDataClass(DataClassId.BatteryLevel, recorder);
        idle();
        // Each of the four cancels gives exactly one onCancel and no later result. A new command
        // is accepted right after each cancel without idle(), and the final get succeeds.
        assertEquals(asList("onSuccess", "onCancel", "onCancel", "onCancel", "onCancel", "onSuccess"), recorder.events);
    }

    @Test
    public void cancelBeforeTheCommandRunsSkipsIt() throws Exception {
        register();
        put(DataClassId.BatteryLevel, 0, new byte[] { 20 });
        communication.requestGetDataClass(DataClassId.BatteryLevel, recorder);
        // Cancelled before the looper ever ran the get, so only onCancel arrives.
        communication.cancelCommand();
        idle();
        assertEquals(asList("onCancel"), recorder.events);
    }

    @Test
    public void commandsAreRefusedWhenUnpairedBusyOrOff() throws Exception {
        // Issued before any registration, so it is refused with BLE_NOT_PAIRED.
        communication.requestGetDataClass(DataClassId.BatteryLevel, recorder);
        register();
        put(DataClassId.BatteryLevel, 0, new byte[] { 20 });
        communication.requestGetDataClass(DataClassId.BatteryLevel, recorder);
        // Issued while the get is still pending, the reset is refused as busy and never reaches
        // the device, so the reset count stays 0.
        communication.resetDevice(recorder);
        idle();
        communication.enableBle(false);
        idle();
        // With Bluetooth off the get is refused with BLE_DISABLED during the call itself, since no
        // idle() follows it.
        communication.requestGetDataClass(DataClassId.BatteryLevel, recorder);

        assertEquals(asList("onError BLE_NOT_PAIRED", "onError BLE_COMMAND_IS_BUSY", "onSuccess", "onError BLE_DISABLED"),
                recorder.events);
        assertEquals(0, device.getResetCount());
    }

    /**
     * Builds an 8-byte exercise record holding the steps, then steps / 2 by integer division;
     * exercise(99) stores 99 and 49.
     */
    private static byte[] exercise(int steps) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(steps).putInt(steps / 2).array();
    }

    /**
     * Runs a difference enumeration of the daily zones after the index pair, -1 for none.
     *
     * @return the records it enumerated, as "onEnumerate earliest index".
     */
    private List<String> difference(int earliestIndex, int latestIndex) {
        recorder.events.clear();
        // A latest index of -1 selects the overload that takes no stored pair.
        if (latestIndex == -1) {
            communication.requestDifferenceEnumerateDataClass(DataClassId.AccumulateDailyZone, recorder);
        } else {
            communication.requestDifferenceEnumerateDataClass(DataClassId.AccumulateDailyZone, earliestIndex, latestIndex, recorder);
        }
        idle();
        // Every run must end with onFinishEnumerate, so a run that ends in an error or a cancel
        // fails here.
        assertEquals("onFinishEnumerate", recorder.events.get(recorder.events.size() - 1));
        List<String> enumerated = new ArrayList<>();
        for (String event : recorder.events) {
            if (event.startsWith("onEnumerate")) {
                enumerated.add(event);
            }
        }
        return enumerated;
    }
}
