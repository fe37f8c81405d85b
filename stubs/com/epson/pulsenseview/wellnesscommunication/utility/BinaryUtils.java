package com.epson.pulsenseview.wellnesscommunication.utility;

/**
 * Part of the stand-in for the outside wellness communication library (see README.md).
 * Reads signed Java values as unsigned ones.
 */
public final class BinaryUtils {

    private BinaryUtils() {
    }

    public static int unsigned(byte value) {
        return value & 0xFF;
    }

    public static int unsigned(short value) {
        return value & 0xFFFF;
    }

    public static long unsigned(int value) {
        return value & 0xFFFFFFFFL;
    }
}
