/*
 * Holds the three numbers of an error code. Component and major are fixed when the object is
 * built, and only the minor code can change later.
 */
package com.epson.pulsenseapi.ble.constant;

/**
 * The three-part code of a LocalError: component, major and minor.
 */
public class ErrorCodeInternal {

    private final int componentId;
    private final int majerCode;
    /**
     * Not final: setMinerCode changes it in place, and every holder of this object sees the new
     * value.
     */
    private int minerCode;

    public ErrorCodeInternal(int componentId, int majerCode, int minerCode) {
        this.componentId = componentId;
        this.majerCode = majerCode;
        this.minerCode = minerCode;
    }

    public int getComponentId() {
        return componentId;
    }

    public int getMajerCode() {
        return majerCode;
    }

    public int getMinerCode() {
        return minerCode;
    }

    public void setMinerCode(int minerCode) {
        this.minerCode = minerCode;
    }
}
