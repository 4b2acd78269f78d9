// Stand-in for the platform: its StringUtils, here commons-lang3's.
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
