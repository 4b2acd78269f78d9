/*
 * Counterparty type, valued by the entity of the counterparty.
 */
package kd.tmc.fbp.common.enums;

public enum OppUnitTypeEnum {
    SUPPLIER("bd_supplier"),
    CUSTOMER("bd_customer"),
    FINORGINFO("bd_finorginfo"),
    OTHER("other");

    private final String value;

    OppUnitTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
