package kd.tmc.fbp.common.enums;

/** Where a bill or entry row came from. */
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
