// Stand-in for the platform: the current user and organisation, set by the driver.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long userId;
    private long orgId;

    public static RequestContext get() {
        return CURRENT;
    }

    public static void set(long userId, long orgId) {
        CURRENT.userId = userId;
        CURRENT.orgId = orgId;
    }

    public long getCurrUserId() {
        return userId;
    }

    public long getOrgId() {
        return orgId;
    }
}
