// Stand-in for the platform: permissions read from the rows of the data file's "permissions".
package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import host.DataStore;

public class PermissionServiceHelper {

    public static boolean checkPermission(long user, String appId, String entity, String permItem) {
        return rows(user, appId, entity, permItem).findAny().isPresent();
    }

    /** The distinct organisations where the user holds the permission item. */
    public static List<Long> getAllPermOrgs(long user, String appId, String entity, String permItem) {
        return rows(user, appId, entity, permItem).map(row -> Long.valueOf(String.valueOf(row.get("org"))))
                .distinct().collect(Collectors.toList());
    }

    private static Stream<Map<String, Object>> rows(long user, String appId, String entity, String permItem) {
        return DataStore.rows("permissions").stream().filter(row -> String.valueOf(user).equals(String.valueOf(row.get("user")))
                && Objects.equals(appId, row.get("app")) && Objects.equals(entity, row.get("entity"))
                && Objects.equals(permItem, row.get("permitem")));
    }
}
