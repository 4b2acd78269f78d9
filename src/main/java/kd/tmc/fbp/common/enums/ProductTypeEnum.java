/*
 * The debt bill types, each with the entity whose records its form lists.
 */
package kd.tmc.fbp.common.enums;

public enum ProductTypeEnum {
    LC_LETTERCREDIT("lc_lettercredit", "lc_lettercredit"),
    CDM_PAYABLEBILL("cdm_payablebill", "cdm_payablebill"),
    CDM_PAYABLEBILL_AP_MANUAL("cdm_payablebill_ap_manual", "cdm_payablebill_ap_manual"),
    GM_LETTEROFGUARANTEE("gm_letterofguarantee", "gm_letterofguarantee"),
    CFM_LOANCONTRACT_BL_L("cfm_loancontract_bl_l", "cfm_loancontractbill"),
    FL_LEASECONTRACTBILL("fl_leasecontractbill", "cfm_loancontractbill");

    private final String formId;
    private final String entity;

    ProductTypeEnum(String formId, String entity) {
        this.formId = formId;
        this.entity = entity;
    }

    public String getEntity() {
        return entity;
    }

    /** The type of the form id, or null. */
    public static ProductTypeEnum getEnumByFormId(String formId) {
        for (ProductTypeEnum type : values()) {
            if (type.formId.equals(formId)) {
                return type;
            }
        }
        return null;
    }
}
