/*
 * How the interest rate of a surety deposit is adjusted.
 */
package kd.tmc.fbd.common.enums;

public enum RateAdjustStyleEnum {
    DEADLINE("deadline");

    private final String value;

    RateAdjustStyleEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
