package com.epson.pulsenseview.wellnesscommunication.bluetooth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the wristband, a device this machine doesn't have (see README.md). It holds
 * the records of each data class in the order they were put, as the wristband's index table does,
 * with their upload flags, and counts what the reset and factory mode commands did. The stand-in
 * communication library links to it, reads and writes it; a test or the example puts the records
 * in and reads them back.
 */
public class StandInDevice {

    private static final List<StandInDevice> sDevices = new ArrayList<>();

    private final String mName;
    private final String mUuid;
    /** Data class id to index to record, each table in the order the records were put. */
    private final Map<Integer, LinkedHashMap<Integer, Record>> mRecords = new HashMap<>();
    private boolean mInRange = true;
    /** Set while linked: what the device does when it drops the link on its side. */
    private Runnable mLinkLost;
    private int mResetCount;
    private boolean mFactoryMode;

    private static class Record {
        byte[] body;
        boolean uploaded;
    }

    private StandInDevice(String name, String uuid) {
        mName = name;
        mUuid = uuid;
    }

    /**
     * Adds a wristband in range.
     */
    public static StandInDevice add(String name, String uuid) {
        StandInDevice device = new StandInDevice(name, uuid);
        sDevices.add(device);
        return device;
    }

    public static void removeAll() {
        sDevices.clear();
    }

    public static List<StandInDevice> inRange() {
        List<StandInDevice> devices = new ArrayList<>();
        for (StandInDevice device : sDevices) {
            if (device.mInRange) {
                devices.add(device);
            }
        }
        return devices;
    }

    public Peripheral toPeripheral() {
        return Peripheral.create(mName, mUuid, 0, isLinked());
    }

    public String getUuid() {
        return mUuid;
    }

    public boolean isLinked() {
        return mLinkLost != null;
    }

    /**
     * @param onLinkLost runs when the device drops the link on its side.
     */
    public void link(Runnable onLinkLost) {
        mLinkLost = onLinkLost;
    }

    public void unlink() {
        mLinkLost = null;
    }

    /**
     * Out of range, connects fail and a linked device drops its link.
     */
    public void setInRange(boolean inRange) {
        mInRange = inRange;
        if (!inRange && mLinkLost != null) {
            Runnable linkLost = mLinkLost;
            mLinkLost = null;
            linkLost.run();
        }
    }

    /**
     * Adds a record that is not uploaded. Single data classes such as the battery level are index 0.
     */
    public void putRecord(int dataClassId, int index, byte[] body) {
        Record record = new Record();
        record.body = body;
        table(dataClassId).put(index, record);
    }

    /**
     * @return the record's bytes, which writes change in place; null when there is none.
     */
    public byte[] getRecord(int dataClassId, int index) {
        Record record = table(dataClassId).get(index);
        return record == null ? null : record.body;
    }

    public boolean isUploaded(int dataClassId, int index) {
        return table(dataClassId).get(index).uploaded;
    }

    public void setUploaded(int dataClassId, int index) {
        table(dataClassId).get(index).uploaded = true;
    }

    /**
     * @return the indexes in the order the records were put, only those not uploaded if asked.
     */
    public List<Integer> getIndexes(int dataClassId, boolean notUploadedOnly) {
        List<Integer> indexes = new ArrayList<>();
        for (Map.Entry<Integer, Record> entry : table(dataClassId).entrySet()) {
            if (!notUploadedOnly || !entry.getValue().uploaded) {
                indexes.add(entry.getKey());
            }
        }
        return indexes;
    }

    public void reset() {
        mResetCount++;
    }

    public int getResetCount() {
        return mResetCount;
    }

    public void setFactoryMode() {
        mFactoryMode = true;
    }

    public boolean isFactoryMode() {
        return mFactoryMode;
    }

    private LinkedHashMap<Integer, Record> table(int dataClassId) {
        return mRecords.computeIfAbsent(dataClassId, id -> new LinkedHashMap<>());
    }
}
