/*
 * Guarantee way of a letter of credit.
 */
package kd.tmc.fbp.common.enums;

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
