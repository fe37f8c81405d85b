package com.epson.pulsenseapi.model;

/**
 * Provides the read/write functions related to manual sleep settings.
 */
public class ManualSleepSettingModel implements IBinaryModel {

    // Member variable for saving bytes data.
    private byte[] bytes;

    // Start hour data offset.
    private static final int START_HOUR_OFFSET = 0;

    // Start minute data offset.
    private static final int START_MINUTE_OFFSET = 1;

    // End hour data offset.
    private static final int END_HOUR_OFFSET = 2;

    // End minute data offset.
    private static final int END_MINUTE_OFFSET = 3;

    /**
     * Constructor.
     */
    private ManualSleepSettingModel() {
    }

    /**
     * Gets byte-type data.
     *
     * @return the byte-type data.
     */
    @Override
    public byte[] getBytes() {
        // Returns the same array given to setBytes, including any edits made by the setters.
        return this.bytes;
    }

    /**
     * Sets byte-type data.
     * @param bytes the byte- type data received from BLE.
     */
    @Override
    public void setBytes(byte[] bytes) {
        // Stored without copying, so the setters write into the caller's array. The record must
        // hold at least 4 bytes: start hour, start minute, end hour and end minute.
        this.bytes = bytes;
    }

    /**
     * Gets the start time of sleep.
     * @return the time when measuring sleep.
     */
    public SimpleTime getStartTime() {

        SimpleTime startTime = new SimpleTime();
        startTime.setHour(BinUtils.getByte(this.bytes, START_HOUR_OFFSET));
        startTime.setMinute(BinUtils.getByte(this.bytes, START_MINUTE_OFFSET));
        // Seconds are not stored in the record, so they always read back as 0.
        startTime.setSecond(0);
        return startTime;
    }

    /**
     * Sets the start time of sleep.
     * @param start the time when measuring the sleep.
     */
    public void setStartTime(SimpleTime start) {
        // start must not be null. Its seconds are dropped. Start and end are never compared, so a
        // span crossing midnight, such as 23:00 to 06:00, is stored as given.
        BinUtils.setByte(this.bytes, START_HOUR_OFFSET, start.getHour());
        BinUtils.setByte(this.bytes, START_MINUTE_OFFSET, start.getMinute());
    }

    /**
     * Gets the hour you woke up data.
     *
     * @return the hour you woke up data.
     */
    public SimpleTime getEndTime() {
        SimpleTime endTime = new SimpleTime();
        endTime.setHour(BinUtils.getByte(this.bytes, END_HOUR_OFFSET));
        endTime.setMinute(BinUtils.getByte(this.bytes, END_MINUTE_OFFSET));
        endTime.setSecond(0);
        return endTime;
    }

    /**
     * Sets the wakeup time data.
     * @param endTime the wakeup time data.
     */
    public void setEndTime(SimpleTime endTime) {
        // endTime must not be null. Its seconds are dropped.
        BinUtils.setByte(this.bytes, END_HOUR_OFFSET, endTime.getHour());
        BinUtils.setByte(this.bytes, END_MINUTE_OFFSET, endTime.getMinute());
    }
}
