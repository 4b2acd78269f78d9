/*
 * How a surety deposit earns interest: in stages, or not at all.
 */
package kd.tmc.fbd.common.enums;

public enum RevenueWayEnum {
    STAGE("stage"),
    NOREVENUE("norevenue");

    private final String value;

    RevenueWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
