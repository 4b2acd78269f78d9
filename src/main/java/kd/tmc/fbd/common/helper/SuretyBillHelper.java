/*
 * Reads data of the debt bills a surety bill refers to.
 */
package kd.tmc.fbd.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class SuretyBillHelper {

    /**
     * The business status of a debt bill, read from the status field its type keeps.
     */
    public static String getActDebtBizStatus(DynamicObject bill, String debtType) {
        String field;
        switch (debtType) {
            case "lc_lettercredit":
                field = "creditstatus";
                break;
            case "gm_letterofguarantee":
                field = "bizstatus";
                break;
            case "cfm_loancontract_bl_l":
            case "fl_leasecontractbill":
                field = "contractstatus";
                break;
            case "cdm_payablebill":
                field = "draftbillstatus";
                break;
            default:
                field = "billstatus";
                break;
        }
        return bill.getString(field);
    }
}
