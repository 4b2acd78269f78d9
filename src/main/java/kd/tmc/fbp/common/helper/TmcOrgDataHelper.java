/*
 * The organisations a user holds a permission item for.
 */
package kd.tmc.fbp.common.helper;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class TmcOrgDataHelper {
    /** The view permission item. */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    public static List<Long> getNewAuthorizedBankOrgId(long userId, String appId, String entity, String permItem) {
        return PermissionServiceHelper.getAllPermOrgs(userId, appId, entity, permItem);
    }

    public static boolean hasPermission(String appId, long userId, long orgId, String entity, String permItem) {
        return getNewAuthorizedBankOrgId(userId, appId, entity, permItem).contains(orgId);
    }

    /** org in the organisations the current user may view the entity for. */
    public static QFilter getAuthMainOrgFilter(String appId, String entity) {
        return new QFilter("org", "in",
                getNewAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId, entity, VIEW_PERM_ITEM));
    }
}
