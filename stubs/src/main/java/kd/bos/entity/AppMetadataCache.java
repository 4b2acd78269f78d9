// Stand-in for the platform: app information; an app's id is its number.
package kd.bos.entity;

public class AppMetadataCache {

    public static AppInfo getAppInfo(String number) {
        return new AppInfo(number);
    }
}
