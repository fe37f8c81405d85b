/*
 * Converts between a set of vibration kinds and a bit field in which each constant's ordinal is
 * its bit position, and renders that field as binary text.
 */
package com.epson.pulsenseapi.ble.constant;

import java.util.EnumSet;

public enum Vibration {
    ZONE_UPPER,
    ZONE_LOWER,
    NOTIFICATION,
    RESERVED_3,
    RESERVED_4,
    ALARM,
    WARN_AND_ERROR,
    RESERVED_7,
    ;

    public static Vibration order(int order) {
        return values()[order];
    }

    public static long makeBitFlags(EnumSet<Vibration> enumSet) {
        long bitFlags = 0x0;
        for (Vibration vibration : values()) {
            if (enumSet.contains(vibration)) {
                // Bit i stands for the constant with ordinal i, so NOTIFICATION and ALARM set bits
                // 2 and 5, giving 36.
                bitFlags |= (0x1 << vibration.ordinal());
            }
        }
        return bitFlags;
    }

    public static EnumSet<Vibration> makeEnumSet(long bitFlags) {
        EnumSet<Vibration> enumSet = EnumSet.noneOf(Vibration.class);
        for (Vibration vibration : values()) {
            long vibrationBitFlag = (0x1 << vibration.ordinal());
            // Bits above 7 match no constant and are dropped.
            if ((vibrationBitFlag & bitFlags) != 0x0) {
                enumSet.add(vibration);
            }
        }
        return enumSet;
    }

    public static String makeString(EnumSet<Vibration> enumSet) {
        String vibrationFlagDetail = Long.toBinaryString(makeBitFlags(enumSet));
        StringBuffer stringBuffer = new StringBuffer();
        // Pads the binary text to at least eight digits: 36 is "100100", which becomes "00100100".
        for(int i=0; i < 8 - vibrationFlagDetail.length(); i++){
            stringBuffer.append("0");
        }
        return stringBuffer.append(vibrationFlagDetail).toString();
    }
}
