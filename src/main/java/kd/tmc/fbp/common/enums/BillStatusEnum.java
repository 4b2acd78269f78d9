/*
 * Bill status.
 */
package kd.tmc.fbp.common.enums;

public enum BillStatusEnum {
    /**
     * The stored code is the single letter C, not a lower-case word like the other enums.
     */
    AUDIT("C");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
