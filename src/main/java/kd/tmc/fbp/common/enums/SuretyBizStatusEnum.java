/*
 * Business status of a surety bill.
 */
package kd.tmc.fbp.common.enums;

public enum SuretyBizStatusEnum {
    SURETY_END("end");

    private final String value;

    SuretyBizStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
