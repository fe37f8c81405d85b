package com.epson.pulsenseapi.model;

/**
 * Provides read function related to hardware information.
 */
public class HardwareInformationModel implements IBinaryModel {

    // Offset of serial number data.
    private static final int SERIAL_NUMBER_OFFSET = 2;

    // Member variable for saving bytes data.
    private byte[] bytes;

    /**
     * Constructor.
     */
    private HardwareInformationModel() {
    }

    /**
     * Not supported.
     *
     * @return always null.
     */
    @Override
    @Deprecated
    public byte[] getBytes() {
        // Always null, even after setBytes.
        return null;
    }

    /**
     * Sets the byte- type data.
     * @param bytes the byte- type data received from BLE.
     */
    @Override
    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Gets the serial number data.
     *
     * @return the serial number data.
     */
    public String getSerialNumber() {
        // The serial number starts at offset 2, so offsets 0 and 1 are skipped. The length
        // argument is 16, so the record must reach offset 18.
        return BinUtils.getString(this.bytes, SERIAL_NUMBER_OFFSET, 16);
    }
}
