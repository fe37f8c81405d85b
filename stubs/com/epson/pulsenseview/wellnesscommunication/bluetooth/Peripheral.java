package com.epson.pulsenseview.wellnesscommunication.bluetooth;

/**
 * Part of the stand-in for the outside wellness communication library (see README.md).
 * A wristband as a scan or a connect reports it.
 */
public class Peripheral {

    private final String mName;
    private final String mUuid;

    private Peripheral(String name, String uuid) {
        mName = name;
        mUuid = uuid;
    }

    /**
     * The stand-in keeps neither the signal strength nor the connected flag: nothing reads them.
     */
    public static Peripheral create(String name, String uuid, int rssi, boolean connected) {
        return new Peripheral(name, uuid);
    }

    public String getName() {
        return mName;
    }

    public String getUuid() {
        return mUuid;
    }
}
