/*
 * Single-choice lists of bank accounts.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.form.ShowFormHelper;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class ListConstructorHelper {

    /** The organisation's bd_accountbanks accounts. */
    public static ListShowParameter getAccountbanksInfoShowParameter(Object orgId) {
        return showList("bd_accountbanks", TmcAccountHelper.getAccountBankFilterByOrg(orgId));
    }

    /** The supplier, to pick one of its entry_bank rows. */
    public static ListShowParameter getSupplierBankInfoShowParameter(Object id) {
        return showList("bd_supplier", new QFilter("id", "=", id));
    }

    /** The customer, to pick one of its entry_bank rows. */
    public static ListShowParameter getCustomerBankInfoShowParameter(Object id) {
        return showList("bd_customer", new QFilter("id", "=", id));
    }

    private static ListShowParameter showList(String entity, QFilter filter) {
        ListShowParameter parameter = ShowFormHelper.createShowListForm(entity, false);
        parameter.getListFilterParameter().getQFilters().add(filter);
        return parameter;
    }
}
