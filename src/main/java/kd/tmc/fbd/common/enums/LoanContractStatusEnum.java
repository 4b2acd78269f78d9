/*
 * Status of a loan or lease contract.
 */
package kd.tmc.fbd.common.enums;

public enum LoanContractStatusEnum {
    CLOSED("closed");

    private final String value;

    LoanContractStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
