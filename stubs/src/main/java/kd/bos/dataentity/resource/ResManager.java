// Stand-in for the platform: resource texts; the text given is the text used.
package kd.bos.dataentity.resource;

public class ResManager {

    /** The text, String.format-ted when args are given. */
    public static String loadKDString(String text, String key, String module, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
