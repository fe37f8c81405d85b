package com.epson.pulsenseapi.ble.constant;

/**
 * The kind of an event marker.
 */
public enum EventType {
    NORMAL,
    SLEEP_START,
    SLEEP_END,
    ;

    /**
     * order must lie from 0 to 2, or values() throws ArrayIndexOutOfBoundsException.
     */
    public static EventType order(int order) {
        return values()[order];
    }
}
