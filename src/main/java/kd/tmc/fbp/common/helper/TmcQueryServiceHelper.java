/*
 * Queries selected fields through the platform's query service.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TmcQueryServiceHelper {

    /**
     * Delegates unchanged to the platform query service, where fields is the comma-separated list
     * of properties each returned row carries.
     */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return QueryServiceHelper.query(entity, fields, filters);
    }
}
