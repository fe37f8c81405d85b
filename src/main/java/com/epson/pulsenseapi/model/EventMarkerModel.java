package com.epson.pulsenseapi.model;

import com.epson.pulsenseapi.ble.constant.EventType;

/**
 * Provides functions for obtaining event data.
 */
public class EventMarkerModel implements IBinaryModel {

    // Offset of date data.
    private static final int DATE_OFFSET = 0;

    // Offset of hour data.
    private static final int TIME_OFFSET = 4;

    // Offset of time zone data.
    private static final int TIME_ZONE_OFFSET = 7;

    // Offset of DST data.
    private static final int DST_OFFSET_OFFSET = 8;

    // Offset of pulse data.
    private static final int PULSE_OFFSET = 9;

    // Offset of event data.
    private static final int EVENT_OFFSET = 10;

    // Member variable for saving bytes data.
    private byte[] bytes;

    /**
     * Constructor.
     */
    private EventMarkerModel() {

    }

    /**
     * Not supported.
     *
     * @return always null.
     */
    @Override
    @Deprecated
    public byte[] getBytes() {
        // Always null, even after setBytes, so the stored record can't be read back through
        // IBinaryModel.
        return null;
    }

    /**
     * Sets byte-type data.
     * @param bytes the byte- type data received from BLE.
     */
    @Override
    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Gets the date data.
     * @return the simple date data format.
     */
    public SimpleDate getDate() {
        SimpleDate date = new SimpleDate();

        // Record layout: year as a short at offsets 0 and 1, month at 2, day at 3, then hour,
        // minute and second at 4 to 6, time zone at 7, DST offset at 8, pulse at 9 and event at
        // 10. The record must hold at least 11 bytes.
        date.setYear(BinUtils.getShort(this.bytes, DATE_OFFSET));
        date.setMonth(BinUtils.getByte(this.bytes, DATE_OFFSET + 2));
        date.setDay(BinUtils.getByte(this.bytes, DATE_OFFSET + 3));

        return date;
    }

    /**
     * Gets the hour data.
     * @return the time data.
     */
    public SimpleTime getTime() {
        SimpleTime time = new SimpleTime();

        time.setHour(BinUtils.getByte(this.bytes, TIME_OFFSET));
        time.setMinute(BinUtils.getByte(this.bytes, TIME_OFFSET + 1));
        time.setSecond(BinUtils.getByte(this.bytes, TIME_OFFSET + 2));

        return time;
    }

    /**
     * Gets the time zone data.
     * @return the time zone.
     */
    public int getTimeZone() {
        // Time zone and DST offset are each one byte and are returned without conversion.
        return BinUtils.getByte(this.bytes, TIME_ZONE_OFFSET);
    }

    /**
     * Gets the DST offset data
     * @return the DST offset.
     */
    public int getDstOffset() {
        return BinUtils.getByte(this.bytes, DST_OFFSET_OFFSET);
    }

    /**
     * Gets the pulse data.
     * @return the pulse data.
     */
    public int getPulse() {
        return BinUtils.getByte(this.bytes, PULSE_OFFSET);
    }

    /**
     * Gets the event data.
     * @return the event type that has been acquired.
     */
    public EventType getEvent() {
        // The raw byte at offset 10 is mapped by EventType.order; what an unlisted value yields
        // depends on that method.
        return EventType.order(BinUtils.getByte(this.bytes, EVENT_OFFSET));
    }
}
