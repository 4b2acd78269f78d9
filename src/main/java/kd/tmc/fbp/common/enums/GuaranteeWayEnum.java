package kd.tmc.fbp.common.enums;

/** Guarantee way of a letter of guarantee. */
public enum GuaranteeWayEnum {
    ENSUAMT("ensuamt");

    private final String value;

    GuaranteeWayEnum(String value) {
        this.value = value;
    }

    public String getNumberValue() {
        return value;
    }
}
