/*
 * Maps a zero-based position to one of the two zone constants.
 */
package com.epson.pulsenseapi.ble.constant;

public enum Zone {
    NORMAL,
    LOW,
    ;

    public static Zone order(int order) {
        return values()[order];
    }
}
