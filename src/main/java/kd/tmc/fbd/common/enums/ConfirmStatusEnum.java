/*
 * Confirmation status of a loan or lease contract.
 */
package kd.tmc.fbd.common.enums;

public enum ConfirmStatusEnum {
    YETCONFIRM("yetconfirm");

    private final String value;

    ConfirmStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
