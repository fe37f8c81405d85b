/*
 * Unit checks that need no looper or device: how a Result maps to a LocalError, how error codes
 * are printed, and the bit-flag and order helpers of the enum constants.
 */
package com.epson.pulsenseapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.epson.pulsenseapi.ble.constant.EventType;
import com.epson.pulsenseapi.ble.constant.LocalError;
import com.epson.pulsenseapi.ble.constant.Notification;
import com.epson.pulsenseapi.ble.constant.Unit;
import com.epson.pulsenseapi.ble.constant.Vibration;
import com.epson.pulsenseapi.ble.constant.Zone;
import com.epson.pulsenseapi.ble.constant.ZoneAlarm;
import com.epson.pulsenseview.wellnesscommunication.constant.ErrorCode;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;

import org.junit.Test;

import java.util.EnumSet;

/**
 * The error codes, and the flag and order helpers.
 */
public class ConstantsTest {

    @Test
    public void resultsMapToLocalErrorsGattStatusFirst() {
        // A null Result and a null error code both give BLE_UNKNOWN_ERROR.
        assertEquals(LocalError.BLE_UNKNOWN_ERROR, LocalError.resultToLocalError(null));
        assertEquals(LocalError.ERROR_NONE, LocalError.resultToLocalError(new Result(0, ErrorCode.NoError)));
        // A nonzero GATT status decides before the error code: 0x0F gives the encryption error
        // even with CommandIsBusy, and status 0x99 gives UNKNOWN_ERROR even with NoError.
        assertEquals(LocalError.BLE_GATT_ERROR, LocalError.resultToLocalError(new Result(0x85, ErrorCode.ExecutionFailure)));
        assertEquals(LocalError.BLE_GATT_INSUFFICIENT_ENCRYPTION,
                LocalError.resultToLocalError(new Result(0x0F, ErrorCode.CommandIsBusy)));
        assertEquals(LocalError.BLE_UNKNOWN_ERROR, LocalError.resultToLocalError(new Result(0x99, ErrorCode.NoError)));
        assertEquals(LocalError.BLE_COMMAND_IS_BUSY, LocalError.resultToLocalError(new Result(0, ErrorCode.CommandIsBusy)));
        assertEquals(LocalError.BLE_INTERNAL_STATE_ERROR, LocalError.resultToLocalError(new Result(0, ErrorCode.IsBusy)));
        assertEquals(LocalError.BLE_PERIPHERAL_NOT_CONNECTED,
                LocalError.resultToLocalError(new Result(0, ErrorCode.BluetoothDidDisconnect)));
        assertEquals(LocalError.BLE_COMMAND_INVALID_PARAMETER,
                LocalError.resultToLocalError(new Result(0, ErrorCode.CommandInvalidIndex)));
        assertEquals(LocalError.BLE_UNKNOWN_ERROR, LocalError.resultToLocalError(new Result(0, null)));
    }

    @Test
    public void errorCodeStringsShowComponentMajorAndMinor() {
        assertEquals("20-0101-1001", LocalError.BLE_NOT_PAIRED.getErrorCoodeString());
        // The argument replaces the minor part, so 5 is printed as 0005 in the last group of four
        // digits.
        assertEquals("10-5100-0005", LocalError.WEB_COMMUNICATION_HTTP_400.getErrorCoodeString(5));
        // The constant is shared across the whole run, so its minor code is set back to 0
        // afterwards.
        LocalError.MAIL_SEND_ALERT.setMinerCode(12);
        assertEquals("00-0000-0012", LocalError.MAIL_SEND_ALERT.getErrorCoodeString());
        LocalError.MAIL_SEND_ALERT.setMinerCode(0);
    }

    @Test
    public void notificationFlagsRoundTrip() {
        EnumSet<Notification> set = EnumSet.of(Notification.PHONE, Notification.SCHEDULE);
        // PHONE and SCHEDULE together make 5. On the way back the extra 0x10 bit adds nothing to
        // the set.
        assertEquals(5, Notification.makeBitFlags(set));
        assertEquals(set, Notification.makeEnumSet(5 | 0x10));
    }

    @Test
    public void vibrationFlagsRoundTripAndPrintEightBits() {
        EnumSet<Vibration> set = EnumSet.of(Vibration.ZONE_UPPER, Vibration.ALARM);
        // 33 is 32 + 1, and makeString prints all eight bits with the highest first, giving
        // 00100001.
        assertEquals(33L, Vibration.makeBitFlags(set));
        assertEquals(set, Vibration.makeEnumSet(33L));
        assertEquals("00100001", Vibration.makeString(set));
    }

    @Test
    public void orderGivesTheConstantAtThatPosition() {
        assertEquals(Unit.YARD, Unit.order(1));
        assertEquals(Zone.LOW, Zone.order(1));
        assertEquals(ZoneAlarm.ANOXIA, ZoneAlarm.order(3));
        assertEquals(EventType.NORMAL, EventType.order(0));
        // order indexes values(), so a position past the last constant throws
        // ArrayIndexOutOfBoundsException.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> Unit.order(2));
    }
}
