// Stand-in for the platform: the languages; the stand-in runs in zh_CN only.
package kd.bos.lang;

public enum Lang {
    zh_CN;

    public static Lang get() {
        return zh_CN;
    }
}
