/*
 * Maps a zero-based position to one of the four zone alarm constants.
 */
package com.epson.pulsenseapi.ble.constant;

public enum ZoneAlarm {
    NONE,
    FAT,
    AERO,
    ANOXIA,
    ;

    public static ZoneAlarm order(int order) {
        return values()[order];
    }
}
