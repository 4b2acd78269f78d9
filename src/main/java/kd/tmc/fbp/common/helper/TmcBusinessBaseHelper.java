/*
 * Lookups on business units such as suppliers and customers.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TmcBusinessBaseHelper {

    /** The internal organisation the supplier or customer stands for, or null. */
    public static DynamicObject getInternalOrg(DynamicObject unit) {
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(unit.getDataEntityType().getName(),
                "id,internal_company", new QFilter("id", "=", unit.getPkValue()).toArray());
        return stored == null ? null : stored.getDynamicObject("internal_company");
    }
}
