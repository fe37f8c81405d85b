/*
 * Maps each data class of the wristband to three facts: its numeric id, the byte count its model
 * reads, and the model class that parses it. Callers read the id and the size through the getters,
 * and the model class through the static dataClassIdToModelClass.
 */
package com.epson.pulsenseapi.ble.constant;

import com.epson.pulsenseapi.model.AccumulateDailyActivityModel;
import com.epson.pulsenseapi.model.AccumulateDailyExerciseModel;
import com.epson.pulsenseapi.model.AccumulateDailyZoneModel;
import com.epson.pulsenseapi.model.AlarmSettingModel;
import com.epson.pulsenseapi.model.BatteryLevelModel;
import com.epson.pulsenseapi.model.BioInformationModel;
import com.epson.pulsenseapi.model.EventMarkerModel;
import com.epson.pulsenseapi.model.FirmwareInformationModel;
import com.epson.pulsenseapi.model.HardwareInformationModel;
import com.epson.pulsenseapi.model.IBinaryModel;
import com.epson.pulsenseapi.model.LightMeasureLogModel;
import com.epson.pulsenseapi.model.ManualSleepSettingModel;

/**
 * The data classes of the device: the id, the size in bytes that its model reads, and the model.
 */
public enum DataClassId {
    BatteryLevel(0x1001, 1, BatteryLevelModel.class),
    FirmwareInformation(0x1002, 5, FirmwareInformationModel.class),
    HardwareInformation(0x1003, 18, HardwareInformationModel.class),
    /**
     * Thirty-four bytes, as CommandsTest lays them out: sex in byte 0, then height, weight and
     * birth year as little-endian shorts at offsets 2, 4 and 6, month and day in bytes 8 and 9,
     * and the activity level as a short at offset 32, which ends the record at 34.
     */
    BioInformation(0x2001, 34, BioInformationModel.class),
    // Five alarms of 6 bytes each.
    AlarmSetting(0x2002, 30, AlarmSettingModel.class),
    ManualSleepSetting(0x2003, 4, ManualSleepSettingModel.class),
    EventMarker(0x3001, 11, EventMarkerModel.class),
    /**
     * Twenty bytes, as Example builds them: two 4-byte little-endian ints (8 bytes) followed by
     * twelve single bytes.
     */
    AccumulateDailyActivity(0x4001, 20, AccumulateDailyActivityModel.class),
    /**
     * Two 4-byte ints; CommandsTest reads the first back as the accumulated steps.
     */
    AccumulateDailyExercise(0x4002, 8, AccumulateDailyExerciseModel.class),
    /**
     * CommandsTest reads byte 0 back as the below-zone time, so a record starting with 8 gives 8.
     */
    AccumulateDailyZone(0x4003, 15, AccumulateDailyZoneModel.class),
    // The logs vary in size: the device gives it per record, and their 128-byte summaries share
    // one layout.
    MeasurementLog(0x5100, 0, LightMeasureLogModel.class),
    /**
     * Shares its model class with MeasurementLog, so dataClassIdToModelClass is not one-to-one and
     * cannot be inverted.
     */
    LightMeasurementLog(0x5101, 0, LightMeasureLogModel.class),
    ;

    private final int dataClassId;
    private final int dataClassSize;
    private final Class<? extends IBinaryModel> modelClass;

    private DataClassId(int dataClassId, int dataClassSize, Class<? extends IBinaryModel> modelClass) {
        this.dataClassId = dataClassId;
        this.dataClassSize = dataClassSize;
        this.modelClass = modelClass;
    }

    public int getDataClassId() {
        return dataClassId;
    }

    public int getDataClassSize() {
        return dataClassSize;
    }

    public static Class<? extends IBinaryModel> dataClassIdToModelClass(DataClassId dataClassId) {
        return dataClassId.modelClass;
    }
}
