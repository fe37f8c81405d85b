package com.epson.pulsenseapi.model;

/**
 * Provides read/write functions related to biometric information.
 */
public class BioInformationModel implements IBinaryModel {

    // Offset of sex data.
    private static final int SEX_OFFSET = 0;

    // Offset of height data.
    private static final int HEIGHT_OFFSET = 2;

    // Offset of weight data.
    private static final int WEIGHT_OFFSET = 4;

    // Offset of birthday data.
    private static final int BIRTHDAY_OFFSET = 6;

    // Offset of physical activity level data.
    private static final int PHYSICAL_ACTIVITY_LEVEL_OFFSET = 32;

    // Member variable for saving bytes data.
    private byte[] bytes;

    /**
     * Constructor
     */
    private BioInformationModel() {

    }

    /**
     * Acquire byte-type data.
     *
     * @return the byte-type data.
     */
    @Override
    public byte[] getBytes() {
        // Returns the same array given to setBytes, including any edits made by the setters.
        return this.bytes;
    }

    /**
     * Sets byte-type data.
     * @param bytes the byte- type data received from BLE.
     */
    @Override
    public void setBytes(byte[] bytes) {
        // The array is stored without copying, so the setters write into the caller's array. It
        // must reach past offset 32, where the physical activity level field starts.
        this.bytes = bytes;
    }

    /**
     * Gets the sex data from class variables.
     * @return the sex data.
     */
    public int getSex() {
        // Sex is a single byte at offset 0. Offset 1 is not read by this class.
        return BinUtils.getByte(this.bytes, SEX_OFFSET);
    }

    /**
     * Sets the sex data.
     * @param sex the sex data.
     */
    public void setSex(int sex) {
        BinUtils.setByte(this.bytes, SEX_OFFSET, sex);
    }

    /**
     * Gets the height data.
     * @return the height.
     */
    public int getHeight() {
        // Height is a short at offsets 2 and 3, and weight a short at offsets 4 and 5.
        return BinUtils.getShort(this.bytes, HEIGHT_OFFSET);
    }

    /**
     * Sets the height data.
     * @param height the height.
     */
    public void setHeight(int height) {
        BinUtils.setShort(this.bytes, HEIGHT_OFFSET, height);
    }

    /**
     * Gets the weight data.
     * @return the weight.
     */
    public int getWeight() {
        return BinUtils.getShort(this.bytes, WEIGHT_OFFSET);
    }

    /**
     * Sets the weight data.
     * @param weight the weight.
     */
    public void setWeight(int weight) {
        BinUtils.setShort(this.bytes, WEIGHT_OFFSET, weight);
    }

    /**
     * Gets the birthday data.
     * @return the simple date data format.
     */
    public SimpleDate getBirthday() {
        SimpleDate birth = new SimpleDate();

        // Birthday layout: year as a short at offsets 6 and 7, month at offset 8, day at offset 9.
        // Offsets 10 to 31 are not read.
        birth.setYear(BinUtils.getShort(this.bytes, BIRTHDAY_OFFSET));
        birth.setMonth(BinUtils.getByte(this.bytes, BIRTHDAY_OFFSET + 2));
        birth.setDay(BinUtils.getByte(this.bytes, BIRTHDAY_OFFSET + 3));

        return birth;
    }

    /**
     * Sets the birthday data.
     * @param birthday the SimpleDate data.
     */
    public void setBirthday(SimpleDate birthday) {
        // birthday must not be null. Only year, month and day are written.
        BinUtils.setShort(this.bytes, BIRTHDAY_OFFSET, birthday.getYear());
        BinUtils.setByte(this.bytes, BIRTHDAY_OFFSET + 2, birthday.getMonth());
        BinUtils.setByte(this.bytes, BIRTHDAY_OFFSET + 3, birthday.getDay());
    }

    /**
     * Gets the physical activity level.
     * @return the physical activity level.
     */
    public int getPhysicalAcitivityLevel() {
        // The level is a short at offset 32, the last field of the record.
        return BinUtils.getShort(this.bytes, PHYSICAL_ACTIVITY_LEVEL_OFFSET);
    }

    /**
     * Sets the physical activity level.
     * @param physicalAcitivityLevel the physical activity level.
     */
    public void setPhysicalAcitivityLevel(int physicalAcitivityLevel) {
        BinUtils.setShort(this.bytes, PHYSICAL_ACTIVITY_LEVEL_OFFSET, physicalAcitivityLevel);
    }
}
