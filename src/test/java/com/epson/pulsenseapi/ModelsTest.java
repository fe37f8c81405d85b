/*
 * Feeds hand-built byte arrays through BinaryModelFactory and checks each getter; for models with
 * setters it also checks the bytes written back into the same array. bytes() turns int lists into
 * raw bytes, and assertDate and assertTime compare SimpleDate and SimpleTime fields as arrays.
 * Multi-byte numbers are little-endian throughout, built either by hand or with a little-endian
 * ByteBuffer.
 */
package com.epson.pulsenseapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.epson.pulsenseapi.ble.constant.EventType;
import com.epson.pulsenseapi.model.AccumulateDailyActivityModel;
import com.epson.pulsenseapi.model.AccumulateDailyExerciseModel;
import com.epson.pulsenseapi.model.AccumulateDailyZoneModel;
import com.epson.pulsenseapi.model.Alarm;
import com.epson.pulsenseapi.model.AlarmSettingModel;
import com.epson.pulsenseapi.model.BatteryLevelModel;
import com.epson.pulsenseapi.model.BinaryModelFactory;
import com.epson.pulsenseapi.model.BioInformationModel;
import com.epson.pulsenseapi.model.EventMarkerModel;
import com.epson.pulsenseapi.model.FirmwareInformationModel;
import com.epson.pulsenseapi.model.HardwareInformationModel;
import com.epson.pulsenseapi.model.HeartRateModel;
import com.epson.pulsenseapi.model.IBinaryModel;
import com.epson.pulsenseapi.model.LightMeasureLogModel;
import com.epson.pulsenseapi.model.ManualSleepSettingModel;
import com.epson.pulsenseapi.model.SimpleDate;
import com.epson.pulsenseapi.model.SimpleTime;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The byte layout of every model, read from bytes written here and written back.
 */
public class ModelsTest {

    @Test
    public void heartRateMeasurementIsParsedByItsFlags() {
        // The flags follow the Bluetooth Heart Rate Measurement layout: 0x06 sets both
        // sensor-contact bits with an 8-bit rate, so 72 is read directly and energy stays 0.
        HeartRateModel eightBit = model(HeartRateModel.class, bytes(0x06, 72));
        assertTrue(eightBit.isValid());
        assertEquals(72, eightBit.getHeartRate());
        assertEquals(0, eightBit.getEnergyExpended());

        // 0x0F adds bit 0 for a 16-bit rate and bit 3 for energy expended: 0x2C,0x01 is 0x012C =
        // 300 and 0x10,0x27 is 0x2710 = 10000.
        HeartRateModel sixteenBitWithEnergy = model(HeartRateModel.class, bytes(0x0F, 0x2C, 0x01, 0x10, 0x27));
        assertTrue(sixteenBitWithEnergy.isValid());
        assertEquals(300, sixteenBitWithEnergy.getHeartRate());
        assertEquals(10000, sixteenBitWithEnergy.getEnergyExpended());

        // 0x04 has contact supported but not detected; 0x08 promises two energy bytes and 0x01 a
        // two-byte rate, which the single byte 72 can't supply, and neither sets the contact bits.
        assertFalse(model(HeartRateModel.class, bytes(0x04, 72)).isValid());
        assertFalse(model(HeartRateModel.class, bytes(0x08, 72)).isValid());
        assertFalse(model(HeartRateModel.class, bytes(0x01, 72)).isValid());
    }

    @Test
    public void batteryLevelIsClampedToPercent() {
        assertEquals(100, model(BatteryLevelModel.class, bytes(120)).getBatteryLevel());
        // In Java, (byte) 200 is -56; the test expects 0, as a signed read clamped below would
        // give, not the 100 an unsigned read would clamp to. An empty array also gives 0.
        assertEquals(0, model(BatteryLevelModel.class, bytes(200)).getBatteryLevel());
        assertEquals(0, model(BatteryLevelModel.class, new byte[0]).getBatteryLevel());
    }

    @Test
    public void dailyActivityReadsTenthsOfCaloriesAndTimes() {
        // Two little-endian 32-bit calorie counts in tenths, then four three-byte times. -6 reads
        // unsigned as 4294967290, and 4294967290 / 10 = 429496729; 12345 gives 1234, with the
        // tenth dropped.
        AccumulateDailyActivityModel activity = model(AccumulateDailyActivityModel.class,
                ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(-6).putInt(12345)
                        .put(bytes(5, 2, 1, 0, 0, 2, 59, 59, 0, 1, 0, 10)).array());
        assertEquals(429496729L, (long) activity.getNonExerciseCalorie());
        assertEquals(1234L, (long) activity.getExerciseCalorie());
        // Each time is seconds, minutes, hours: 5,2,1 is 5 + 120 + 3600 = 3725 s, 0,0,2 is 7200,
        // 59,59,0 is 3599, and 1,0,10 is 36001.
        assertEquals(3725L, (long) activity.getAccumulateExcitedTime());
        assertEquals(7200L, (long) activity.getAccumulateRelaxedTime());
        assertEquals(3599L, (long) activity.getAccumulateRestressSleepTime());
        assertEquals(36001L, (long) activity.getAccumulateStillSleepTime());
    }

    @Test
    public void dailyExerciseAndZoneReadUnsignedValues() {
        // -1 written as a 32-bit int reads back as 4294967295, so steps are not sign-extended.
        AccumulateDailyExerciseModel exercise = model(AccumulateDailyExerciseModel.class,
                ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(-1).putInt(5400).array());
        assertEquals(4294967295L, (long) exercise.getAccumulateSteps());
        assertEquals(5400L, (long) exercise.getAccumulateDistance());

        // Five three-byte times, seconds first: 0,30,0 is 1800 s, 0,0,2 is 7200, and 255,0,0 gives
        // 255, so each byte is read unsigned.
        AccumulateDailyZoneModel zone = model(AccumulateDailyZoneModel.class,
                bytes(1, 0, 0, 0, 30, 0, 0, 0, 2, 255, 0, 0, 0, 0, 1));
        assertEquals(1L, (long) zone.getAccumulateBelowTime());
        assertEquals(1800L, (long) zone.getAccumulateFatburnTime());
        assertEquals(7200L, (long) zone.getAccumulateAerobicTime());
        assertEquals(255L, (long) zone.getAccumulateNonAerobicTime());
        assertEquals(3600L, (long) zone.getAccumulateMaximumTime());
    }

    @Test
    public void alarmsAreSixBytesEachAndWriteBack() {
        // Five alarms of six bytes fill the 30 bytes; alarm 0's first byte is 2, not 1, and it
        // still reads as disabled.
        byte[] bytes = new byte[30];
        bytes[0] = 2;
        AlarmSettingModel alarms = model(AlarmSettingModel.class, bytes);
        assertFalse(alarms.getAlarm(0).isEnabled());

        Alarm alarm = new Alarm();
        alarm.setEnabled(true);
        alarm.setWeeks(0x3E);
        alarm.setHour(6);
        alarm.setMinute(45);
        alarm.setWindow(20);
        alarms.setAlarm(1, alarm);
        // setAlarm writes into the very array the model was built from. Alarm 1 sits at bytes 6 to
        // 11 as enabled flag, weeks, hour, minute, window and a zero byte.
        assertArrayEquals(bytes(1, 0x3E, 6, 45, 20, 0), java.util.Arrays.copyOfRange(bytes, 6, 12));
        assertTrue(alarms.getAlarm(1).isEnabled());
        assertEquals(45, alarms.getAlarm(1).getMinute());

        // clearAlarm turns the flag off but leaves the hour at 6.
        alarms.clearAlarm(1);
        assertFalse(alarms.getAlarm(1).isEnabled());
        assertEquals(6, alarms.getAlarm(1).getHour());
    }

    @Test
    public void bioInformationWritesBack() {
        byte[] bytes = new byte[34];
        BioInformationModel bio = model(BioInformationModel.class, bytes);
        // The written layout is sex at byte 0 and height at byte 2, with bytes 1 and 3 left 0.
        // Weight follows little-endian at 4 and 5 (0x1234 becomes 0x34,0x12), then the birth year
        // at 6 and 7 (0x07C6 is 1990), then month and day.
        bio.setSex(2);
        bio.setHeight(181);
        bio.setWeight(0x1234);
        SimpleDate birthday = new SimpleDate();
        birthday.setYear(0x07C6);
        birthday.setMonth(12);
        birthday.setDay(31);
        bio.setBirthday(birthday);
        assertArrayEquals(bytes(2, 0, 181, 0, 0x34, 0x12, 0xC6, 0x07, 12, 31), java.util.Arrays.copyOf(bytes, 10));
    }

    @Test
    public void eventMarkerReadsDateTimePulseAndEvent() {
        // 0xEA,0x07 is 0x07EA = 2026. Then come month, day, hour, minute, second, time zone, DST
        // offset and pulse, and event code 1 maps to EventType.SLEEP_START.
        EventMarkerModel marker = model(EventMarkerModel.class, bytes(0xEA, 0x07, 3, 4, 7, 8, 9, 36, 4, 88, 1));
        assertDate(2026, 3, 4, marker.getDate());
        assertTime(7, 8, 9, marker.getTime());
        assertEquals(36, marker.getTimeZone());
        assertEquals(4, marker.getDstOffset());
        assertEquals(88, marker.getPulse());
        assertEquals(EventType.SLEEP_START, marker.getEvent());
        // This model keeps no raw bytes.
        assertNull(marker.getBytes());
    }

    @Test
    public void firmwareAndHardwareInformationAreTrimmedStrings() {
        // The trailing space goes, and from the serial number so do the leading bytes 1 and 2, as
        // String.trim drops every character at or below a space.
        assertEquals("1.02", model(FirmwareInformationModel.class, "1.02 ".getBytes()).getVersion());
        assertEquals("SN0123456789ABC", model(HardwareInformationModel.class, "\1\2SN0123456789ABC ".getBytes()).getSerialNumber());
    }

    @Test
    public void manualSleepSettingReadsAndWritesHoursAndMinutes() {
        // Start and end are hour and minute pairs with no seconds byte, so the seconds read 0.
        byte[] bytes = bytes(22, 30, 6, 15);
        ManualSleepSettingModel sleep = model(ManualSleepSettingModel.class, bytes);
        assertTime(22, 30, 0, sleep.getStartTime());
        assertTime(6, 15, 0, sleep.getEndTime());

        SimpleTime time = new SimpleTime();
        time.setHour(23);
        time.setMinute(5);
        // Each setter writes at once. The one SimpleTime is then set to hour 7 and reused, so the
        // end becomes 7:05, keeping minute 5, while the start stays 23:05.
        sleep.setStartTime(time);
        time.setHour(7);
        sleep.setEndTime(time);
        assertArrayEquals(bytes(23, 5, 7, 5), bytes);
    }

    @Test
    public void measureLogReadsItsSummaryAndHeartRates() {
        // Offsets: byte 0 governs the heart rates, 8 holds the 16-bit log interval and 10 and 11
        // the fat-burning limits. 13 and 16 hold two zone times, 19 the mode, 20 and 30 the start
        // and stop date-times, and 40 the measure time. 44 to 56 hold four 32-bit totals, 60 to 66
        // three more zone times, 75 to 81 the excite, relax and other times, and 128 onward the
        // heart rates.
        ByteBuffer log = ByteBuffer.allocate(136).order(ByteOrder.LITTLE_ENDIAN);
        log.put(0, (byte) 1).putShort(8, (short) 5).put(10, (byte) 150).put(11, (byte) 110).put(13, bytes(0, 1, 2)).put(16, bytes(0, 3, 4));
        // Each date-time takes nine bytes: a 16-bit year, then month, day, hour, minute, second,
        // time zone and DST offset.
        log.put(19, (byte) 2).putShort(20, (short) 2026).put(22, bytes(11, 30, 6, 7, 8, 36, 0));
        log.putShort(30, (short) 2026).put(32, bytes(12, 1, 9, 10, 11, 40, 4));
        log.put(40, bytes(3, 2, 1)).putInt(44, 450).putInt(48, 1600).putInt(52, 8000).putInt(56, 6200);
        log.put(60, bytes(0, 5, 6)).put(63, bytes(0, 7, 8)).put(66, bytes(0, 9, 10));
        log.put(75, bytes(1, 2, 3)).put(78, bytes(4, 5, 6)).put(81, bytes(7, 8, 9)).put(128, bytes(70, 0, 0, 0, 140, 0, 0, 0));
        LightMeasureLogModel model = model(LightMeasureLogModel.class, log.array());

        assertEquals(5, model.getLogInterval());
        // 150 is above 127, so this limit is read as an unsigned byte.
        assertEquals(150, model.getFatBurningUpperLimit());
        assertEquals(110, model.getFatBurningLowerLimit());
        assertEquals(2, model.getMeasureMode());
        assertDate(2026, 11, 30, model.getMeasureStartDate());
        assertTime(6, 7, 8, model.getMeasureStartTime());
        assertEquals(36, model.getMeasureStartTimeZone());
        assertEquals(0, model.getMeasureStartDstOffset());
        assertDate(2026, 12, 1, model.getMeasureStopDate());
        assertTime(9, 10, 11, model.getMeasureStopTime());
        assertEquals(40, model.getMeasureStopTimeZone());
        assertEquals(4, model.getMeasureStopDstOffset());
        assertTime(3, 2, 1, model.getMeasureTime());
        assertEquals(450, model.getExerciseCalories());
        assertEquals(1600, model.getRestCalories());
        assertEquals(8000, model.getSteps());
        assertEquals(6200, model.getDistance());
        // Zone and mood times here run hour, minute, second, the reverse of the seconds-first
        // daily totals.
        assertTime(0, 1, 2, model.getBelowZoneStayingTime());
        assertTime(0, 3, 4, model.getFatBurningZoneStayingTime());
        assertTime(0, 5, 6, model.getAerobicZoneStayingTime());
        assertTime(0, 7, 8, model.getUnaerobicZoneStayingTime());
        assertTime(0, 9, 10, model.getMaximumZoneStayingTime());
        assertTime(1, 2, 3, model.getExciteTime());
        assertTime(4, 5, 6, model.getRelaxTime());
        assertTime(7, 8, 9, model.getOtherTime());
        // The eight bytes from 128 yield two rates, 70 and 140, one for each four bytes.
        assertArrayEquals(new int[] { 70, 140 }, model.getHeartrate());

        // The model reads the array it was given, so clearing byte 0 after creation empties the
        // rates. An 84-byte log, ending right after the other-time field, has none either.
        log.put(0, (byte) 0);
        assertArrayEquals(new int[0], model.getHeartrate());
        assertArrayEquals(new int[0], model(LightMeasureLogModel.class, new byte[84]).getHeartrate());
    }

    private static <T extends IBinaryModel> T model(Class<T> modelClass, byte[] bytes) {
        // The factory returns an IBinaryModel; the cast fails if it is not the class asked for.
        return modelClass.cast(BinaryModelFactory.create(modelClass, bytes));
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low eight bits, so 0xEA or 200 become negative Java bytes with
            // the same bit pattern.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    private static void assertDate(int year, int month, int day, SimpleDate date) {
        // Comparing arrays shows all three fields on a failure, not just the first that differs.
        assertArrayEquals(new int[] { year, month, day }, new int[] { date.getYear(), date.getMonth(), date.getDay() });
    }

    private static void assertTime(int hour, int minute, int second, SimpleTime time) {
        assertArrayEquals(new int[] { hour, minute, second }, new int[] { time.getHour(), time.getMinute(), time.getSecond() });
    }
}
