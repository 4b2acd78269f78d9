/*
 * Filters on bank accounts (bd_accountbanks).
 */
package kd.tmc.fbp.common.helper;

import kd.bos.orm.query.QFilter;

public class TmcAccountHelper {

    /** The accounts of the organisation. */
    public static QFilter getAccountBankFilterByOrg(Object orgId) {
        return new QFilter("company", "=", orgId);
    }
}
