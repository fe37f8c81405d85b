package com.epson.pulsenseapi.model;

import com.epson.pulsenseview.wellnesscommunication.utility.BinaryUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Provides the HeartRate raw characteristic's functions.
 */
public class HeartRateModel implements IBinaryModel {
    /**
     * Heart Rate Value Format mask. Bit 0.
     * b'0: 8bit b'1: 16bit
     */
    private static final int HEART_RATE_VALUE_FORMAT_MASK = 1<<0 ;

    /**
     * Value of the format bit when the heart rate is one byte; any other value means a 16-bit
     * little-endian value.
     */
    private static final int HEART_RATE_VALUE_FORMAT_UINT8 = 0;

    /**
     * Sensor Contact status mask. Bit 1-2
     * b'2_1
     * b'0 0: Not supported
     * b'0 1: Reserved value
     * b'1 0: Not detected
     * b'1 1: Detected
     */
    private static final int SENSOR_CONTACT_STATUS_MASK = 3<<1;

    /**
     * Equals 0b100 after masking with 0b110: bit 2 set and bit 1 clear, which is "Not detected" in
     * the table above.
     */
    private static final int SENSOR_CONTACT_STATUS_NOT_DETECTED = 4;

    /**
     * Energy Expended status mask. Bit 3
     * b'0: Not present
     * b'1: Present
     */
    private static final int ENERGY_EXPENDED_STATUS_MASK = 1<<3;

    /**
     * Equal to the mask, so the comparison tests only that bit 3 is set.
     */
    private static final int ENERGY_EXPENDED_STATUS_IS_PRESENT = 1<<3;

    private byte[] mBytes;

    private boolean mIsvalid;

    private int mHeartRate;

    private int mEnergyExpended;

    /**
     * Constructor.
     */
    private HeartRateModel() {

    }

    /**
     * Acquires the byte-type data.
     *
     * @return the byte-type data.
     */
    @Override
    public byte[] getBytes() {
        return this.mBytes;
    }

    public boolean isValid() {
        return this.mIsvalid;
    }

    public int getHeartRate() {
        return this.mHeartRate;
    }

    public int getEnergyExpended() {
        return this.mEnergyExpended;
    }

    /**
     * Sets the byte-type data.
     * @param bytes the byte-type data received from BLE.
     */
    @Override
    public void setBytes(byte[] bytes) {
        mBytes = bytes;
        // Parsing runs on every set. When parsing stops early, heart rate and energy keep the
        // values from the previous parse, so read them only while isValid is true.
        mIsvalid = parse(bytes);
    }

    /**
     * Parses the byte stream
     * @param data the byte stream
     * @return whether or not the parse was successful
     */
    public boolean parse(byte[] data) {
        // An empty array is invalid. A null array throws here.
        if (data.length < 1) return false;

        int offset = 0;
        // Multi-byte fields are little-endian. bb advances in step with offset, one byte per get
        // and two per getShort.
        ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int flags = BinaryUtils.unsigned(bb.get());
        offset += 1;

        // Only "Not detected" rejects the packet. "Not supported", "Detected" and the reserved
        // value are all parsed.
        if ((flags & SENSOR_CONTACT_STATUS_MASK) == SENSOR_CONTACT_STATUS_NOT_DETECTED)
            return false;

        int format = flags & HEART_RATE_VALUE_FORMAT_MASK;
        if (format == HEART_RATE_VALUE_FORMAT_UINT8)
        {
            if (data.length < 1+1) return false;
            mHeartRate = BinaryUtils.unsigned(bb.get());
            offset += 1;
        } else {
            if (data.length < 1+2) return false;
            // Example: bytes 0x01 0x2C 0x01 give flags 1, so the value is 16-bit and the rate is
            // 0x012C = 300.
            mHeartRate = BinaryUtils.unsigned(bb.getShort());
            offset += 2;
        }

        if ((flags & ENERGY_EXPENDED_STATUS_MASK) == ENERGY_EXPENDED_STATUS_IS_PRESENT)
        {
            // Energy expended is a 16bit field following the heart rate value.
            if (data.length < offset + 2) return false;
            mEnergyExpended = BinaryUtils.unsigned(bb.getShort());
        } else {
            // Reset so that a value from an earlier packet doesn't carry over.
            mEnergyExpended = 0;
        }
        return true;
    }
}
