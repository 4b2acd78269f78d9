/*
 * Debt bill types a surety bill row can refer to; each value is the form id of the bill.
 */
package kd.tmc.fbd.common.enums;

public enum DebtBillTypeEnum {
    LC_LETTERCREDIT("lc_lettercredit"),
    CDM_PAYABLEBILL("cdm_payablebill"),
    CDM_PAYABLEBILL_AP_MANUAL("cdm_payablebill_ap_manual"),
    GM_LETTEROFGUARANTEE("gm_letterofguarantee"),
    CFM_LOANCONTRACT_BL_L("cfm_loancontract_bl_l"),
    FL_LEASECONTRACTBILL("fl_leasecontractbill");

    private final String value;

    DebtBillTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
