/*
 * Where a bill or entry row came from.
 */
package kd.tmc.fbp.common.enums;

public enum BillSourceEnum {
    HAND("hand");

    private final String value;

    BillSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
