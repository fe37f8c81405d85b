package com.epson.pulsenseapi.model;

/**
 * Provides read function related to firmware information.
 */
public class FirmwareInformationModel implements IBinaryModel {

    // Member variable for saving bytes data.
    private byte[] bytes;

    /**
     * Constructor.
     */
    private FirmwareInformationModel() {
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
     * Sets byte-type data.
     * @param bytes the byte- type data received from BLE.
     */
    @Override
    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Gets the firmware version data.
     *
     * @return the version string of the firmware.
     */
    public String getVersion() {
        // The version is read from offset 0 with a length argument of 5, so the record must hold
        // at least 5 bytes.
        return BinUtils.getString(this.bytes, 0, 5);
    }
}
