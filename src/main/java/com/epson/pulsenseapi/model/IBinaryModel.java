package com.epson.pulsenseapi.model;

/**
 * interface for binary model.
 */
public interface IBinaryModel {

    /**
     * Acquires byte-type data.
     * @return the byte-type data.
     */
    byte[] getBytes();

    /**
     * Sets byte-type data.
     * @param bytes the byte-type data received from BLE.
     */
    void setBytes(byte[] bytes);
}
