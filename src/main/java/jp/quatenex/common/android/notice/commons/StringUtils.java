/*
 * Null-safe emptiness test: null and "" give false, and whitespace counts as content.
 */
package jp.quatenex.common.android.notice.commons;

public class StringUtils {

    private StringUtils() {}

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }
}
