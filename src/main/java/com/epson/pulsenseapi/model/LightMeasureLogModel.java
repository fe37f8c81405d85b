/*
 * Reads the fields of a measurement log record out of a byte array that is handed in through
 * setBytes. Each getter decodes its field from fixed offsets through BinUtils on every call, and
 * nothing is parsed ahead or cached. setBytes must therefore be called before any getter. Dates
 * are read as a 2-byte year followed by month and day bytes, and times and durations as three
 * consecutive bytes for hour, minute and second. getHeartrate alone checks the type byte, then
 * walks the repeated entries from offset 128 to the end of the array.
 */
package com.epson.pulsenseapi.model;

/**
 * Provides functions to obtain light measure log data.
 */
public class LightMeasureLogModel implements IBinaryModel {

    /**
     * Byte 0 holds the log type. getHeartrate returns no entries when it equals LOG_TYPE_PRODUCT,
     * and treats any other value as a log that carries heart rate entries.
     */
    private static final int LOG_TYPE_OFFSET = 0;
    private static final int LOG_TYPE_PRODUCT = 0;
    private static final int LOG_TYPE_DETAIL = 1;

    /**
     * Offsets of the fixed header fields. Dates take 4 bytes, for example start date 20 to 23, and
     * times take 3 bytes, for example start time 24 to 26. Zone and DST then fill single bytes at
     * 27 and 28. The calorie, step and distance fields are 4 bytes each, at 44, 48, 52 and 56.
     */
    private static final int LOG_INTERVAL_OFFSET = 8;
    private static final int FAT_BURNING_UPPER_LIMIT_OFFSET = 10;
    private static final int FAT_BURNING_LOWER_LIMIT_OFFSET = 11;
    private static final int BELOW_ZONE_STAYING_TIME_OFFSET = 13;
    private static final int FAT_BURNING_ZONE_STAYING_TIME_OFFSET = 16;
    private static final int MEASURE_MODE_OFFSET = 19;
    private static final int MEASURE_START_DATE_OFFSET = 20;
    private static final int MEASURE_START_TIME_OFFSET = 24;
    private static final int MEASURE_START_TIME_ZONE_OFFSET = 27;
    private static final int MEASURE_START_DST_OFFSET = 28;
    private static final int MEASURE_STOP_DATE_OFFSET = 30;
    private static final int MEASURE_STOP_TIME_OFFSET = 34;
    private static final int MEASURE_STOP_TIME_ZONE_OFFSET = 37;
    private static final int MEASURE_STOP_DST_OFFSET = 38;
    private static final int MEASURE_TIME_OFFSET = 40;
    private static final int EXERCISE_CALORIES_OFFSET = 44;
    private static final int REST_CALORIES_OFFSET = 48;
    private static final int STEPS_OFFSET = 52;
    private static final int DISTANCE_OFFSET = 56;

    /**
     * These durations each take 3 bytes and sit back to back: 60, 63 and 66, then 75, 78 and 81.
     */
    private static final int AEROBIC_ZONE_STAYING_TIME_OFFSET = 60;
    private static final int UNAEROBIC_ZONE_STAYING_TIME_OFFSET = 63;
    private static final int MAXIMUM_ZONE_STAYING_TIME_OFFSET = 66;
    private static final int EXCITE_TIME_OFFSET = 75;
    private static final int RELAX_TIME_OFFSET = 78;
    private static final int OTHER_TIME_OFFSET = 81;

    /**
     * Heart rate entries begin after the 128-byte header and run to the end of the array.
     */
    private static final int HEARTRATE_OFFSET = 128;

    /**
     * Every getter reads this array directly, so it must be set before use and be long enough for
     * the highest offset a getter reads.
     */
    private byte[] mBytes;

    @Override
    public byte[] getBytes() {
        return mBytes;
    }

    /**
     * Keeps the caller's array reference without copying or checking its length, so later changes
     * to that array show through every getter.
     */
    @Override
    public void setBytes(byte[] bytes) {
        mBytes = bytes;
    }

    /**
     * The interval is a 2-byte value at offsets 8 and 9.
     */
    public int getLogInterval() {
        return BinUtils.getShort(mBytes, LOG_INTERVAL_OFFSET);
    }

    public int getFatBurningUpperLimit() {
        return BinUtils.getByte(mBytes, FAT_BURNING_UPPER_LIMIT_OFFSET);
    }

    public int getFatBurningLowerLimit() {
        return BinUtils.getByte(mBytes, FAT_BURNING_LOWER_LIMIT_OFFSET);
    }

    public int getMeasureMode() {
        return BinUtils.getByte(mBytes, MEASURE_MODE_OFFSET);
    }

    /**
     * The year comes from a 2-byte value at 20, the month from byte 22 and the day from byte 23.
     */
    public SimpleDate getMeasureStartDate() {

        SimpleDate startDate = new SimpleDate();
        startDate.setYear(BinUtils.getShort(mBytes, MEASURE_START_DATE_OFFSET));
        startDate.setMonth(BinUtils.getByte(mBytes, MEASURE_START_DATE_OFFSET + 2));
        startDate.setDay(BinUtils.getByte(mBytes, MEASURE_START_DATE_OFFSET + 3));
        return startDate;
    }

    /**
     * Hour, minute and second are three single bytes at 24, 25 and 26.
     */
    public SimpleTime getMeasureStartTime() {

        SimpleTime startTime = new SimpleTime();
        startTime.setHour(BinUtils.getByte(mBytes, MEASURE_START_TIME_OFFSET));
        startTime.setMinute(BinUtils.getByte(mBytes, MEASURE_START_TIME_OFFSET + 1));
        startTime.setSecond(BinUtils.getByte(mBytes, MEASURE_START_TIME_OFFSET + 2));
        return startTime;
    }

    public int getMeasureStartTimeZone() {
        return BinUtils.getByte(mBytes, MEASURE_START_TIME_ZONE_OFFSET);
    }

    public int getMeasureStartDstOffset() {
        return BinUtils.getByte(mBytes, MEASURE_START_DST_OFFSET);
    }

    public SimpleDate getMeasureStopDate() {

        SimpleDate stopDate = new SimpleDate();
        stopDate.setYear(BinUtils.getShort(mBytes, MEASURE_STOP_DATE_OFFSET));
        stopDate.setMonth(BinUtils.getByte(mBytes, MEASURE_STOP_DATE_OFFSET + 2));
        stopDate.setDay(BinUtils.getByte(mBytes, MEASURE_STOP_DATE_OFFSET + 3));
        return stopDate;
    }

    public SimpleTime getMeasureStopTime() {

        SimpleTime stopTime = new SimpleTime();
        stopTime.setHour(BinUtils.getByte(mBytes, MEASURE_STOP_TIME_OFFSET));
        stopTime.setMinute(BinUtils.getByte(mBytes, MEASURE_STOP_TIME_OFFSET + 1));
        stopTime.setSecond(BinUtils.getByte(mBytes, MEASURE_STOP_TIME_OFFSET + 2));
        return stopTime;
    }

    public int getMeasureStopTimeZone() {
        return BinUtils.getByte(mBytes, MEASURE_STOP_TIME_ZONE_OFFSET);
    }

    public int getMeasureStopDstOffset() {
        return BinUtils.getByte(mBytes, MEASURE_STOP_DST_OFFSET);
    }

    /**
     * The elapsed measuring duration uses the same hour, minute and second layout at 40 to 42. For
     * example, bytes 1, 30 and 0 give 1 hour 30 minutes 0 seconds.
     */
    public SimpleTime getMeasureTime() {

        SimpleTime elapsedTime = new SimpleTime();
        elapsedTime.setHour(BinUtils.getByte(mBytes, MEASURE_TIME_OFFSET));
        elapsedTime.setMinute(BinUtils.getByte(mBytes, MEASURE_TIME_OFFSET + 1));
        elapsedTime.setSecond(BinUtils.getByte(mBytes, MEASURE_TIME_OFFSET + 2));
        return elapsedTime;
    }

    /**
     * The calorie, step and distance getters read 4-byte values through getInt at their offsets.
     */
    public int getExerciseCalories() {
        return BinUtils.getInt(mBytes, EXERCISE_CALORIES_OFFSET);
    }

    public int getRestCalories() {
        return BinUtils.getInt(mBytes, REST_CALORIES_OFFSET);
    }

    public int getSteps() {
        return BinUtils.getInt(mBytes, STEPS_OFFSET);
    }

    public int getDistance() {
        return BinUtils.getInt(mBytes, DISTANCE_OFFSET);
    }

    /**
     * The below-zone duration fills 13 to 15 and the fat burning duration fills 16 to 18, directly
     * before the mode byte at 19.
     */
    public SimpleTime getBelowZoneStayingTime() {

        SimpleTime belowZoneStayingTime = new SimpleTime();
        belowZoneStayingTime.setHour(BinUtils.getByte(mBytes, BELOW_ZONE_STAYING_TIME_OFFSET));
        belowZoneStayingTime.setMinute(BinUtils.getByte(mBytes, BELOW_ZONE_STAYING_TIME_OFFSET + 1));
        belowZoneStayingTime.setSecond(BinUtils.getByte(mBytes, BELOW_ZONE_STAYING_TIME_OFFSET + 2));
        return belowZoneStayingTime;
    }
    public SimpleTime getFatBurningZoneStayingTime() {

        SimpleTime fatBurningZoneStayingTime = new SimpleTime();
        fatBurningZoneStayingTime.setHour(BinUtils.getByte(mBytes, FAT_BURNING_ZONE_STAYING_TIME_OFFSET));
        fatBurningZoneStayingTime.setMinute(BinUtils.getByte(mBytes, FAT_BURNING_ZONE_STAYING_TIME_OFFSET + 1));
        fatBurningZoneStayingTime.setSecond(BinUtils.getByte(mBytes, FAT_BURNING_ZONE_STAYING_TIME_OFFSET + 2));
        return fatBurningZoneStayingTime;
    }

    public SimpleTime getAerobicZoneStayingTime() {

        SimpleTime aerobicZoneStayingTime = new SimpleTime();
        aerobicZoneStayingTime.setHour(BinUtils.getByte(mBytes, AEROBIC_ZONE_STAYING_TIME_OFFSET));
        aerobicZoneStayingTime.setMinute(BinUtils.getByte(mBytes, AEROBIC_ZONE_STAYING_TIME_OFFSET + 1));
        aerobicZoneStayingTime.setSecond(BinUtils.getByte(mBytes, AEROBIC_ZONE_STAYING_TIME_OFFSET + 2));
        return aerobicZoneStayingTime;
    }

    public SimpleTime getUnaerobicZoneStayingTime() {

        SimpleTime unaerobicZoneStayingTime = new SimpleTime();
        unaerobicZoneStayingTime.setHour(BinUtils.getByte(mBytes, UNAEROBIC_ZONE_STAYING_TIME_OFFSET));
        unaerobicZoneStayingTime.setMinute(BinUtils.getByte(mBytes, UNAEROBIC_ZONE_STAYING_TIME_OFFSET + 1));
        unaerobicZoneStayingTime.setSecond(BinUtils.getByte(mBytes, UNAEROBIC_ZONE_STAYING_TIME_OFFSET + 2));
        return unaerobicZoneStayingTime;
    }

    public SimpleTime getMaximumZoneStayingTime() {

        SimpleTime maximumZoneStayingTime = new SimpleTime();
        maximumZoneStayingTime.setHour(BinUtils.getByte(mBytes, MAXIMUM_ZONE_STAYING_TIME_OFFSET));
        maximumZoneStayingTime.setMinute(BinUtils.getByte(mBytes, MAXIMUM_ZONE_STAYING_TIME_OFFSET + 1));
        maximumZoneStayingTime.setSecond(BinUtils.getByte(mBytes, MAXIMUM_ZONE_STAYING_TIME_OFFSET + 2));
        return maximumZoneStayingTime;
    }

    public SimpleTime getExciteTime() {

        SimpleTime exciteTime = new SimpleTime();
        exciteTime.setHour(BinUtils.getByte(mBytes, EXCITE_TIME_OFFSET));
        exciteTime.setMinute(BinUtils.getByte(mBytes, EXCITE_TIME_OFFSET + 1));
        exciteTime.setSecond(BinUtils.getByte(mBytes, EXCITE_TIME_OFFSET + 2));
        return exciteTime;
    }

    public SimpleTime getRelaxTime() {

        SimpleTime relaxTime = new SimpleTime();
        relaxTime.setHour(BinUtils.getByte(mBytes, RELAX_TIME_OFFSET));
        relaxTime.setMinute(BinUtils.getByte(mBytes, RELAX_TIME_OFFSET + 1));
        relaxTime.setSecond(BinUtils.getByte(mBytes, RELAX_TIME_OFFSET + 2));
        return relaxTime;
    }

    public SimpleTime getOtherTime() {

        SimpleTime otherTime = new SimpleTime();
        otherTime.setHour(BinUtils.getByte(mBytes, OTHER_TIME_OFFSET));
        otherTime.setMinute(BinUtils.getByte(mBytes, OTHER_TIME_OFFSET + 1));
        otherTime.setSecond(BinUtils.getByte(mBytes, OTHER_TIME_OFFSET + 2));
        return otherTime;
    }

    public int[] getHeartrate() {

        // The type byte decides whether any entries are present at all.
        int logType = BinUtils.getByte(mBytes, LOG_TYPE_OFFSET);

        // Only a detail log carries heart rate entries.
        if (logType == LOG_TYPE_PRODUCT) {
            // An empty array rather than null lets callers loop over the result without a check.
            return new int[0];
        }

        // Heart rate entries are 4 bytes apart; the value is the first byte of each.
        int count = (mBytes.length - HEARTRATE_OFFSET) / 4;

        int[] heartrate = new int[count];

        for (int i = 0; i < count; ++i) {
            // Entry i is read at byte 128 + 4 * i, so i = 2 reads byte 136. The other three bytes
            // of each entry are not read here.
            heartrate[i] = BinUtils.getByte(mBytes, HEARTRATE_OFFSET + (i * 4));
        }

        return heartrate;
    }
}
