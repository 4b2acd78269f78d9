/*
 * Type of the institution a surety deposit is placed with.
 */
package kd.tmc.fbd.common.enums;

public enum PartyTypeEnum {
    fbd_other("other");

    private final String value;

    PartyTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
