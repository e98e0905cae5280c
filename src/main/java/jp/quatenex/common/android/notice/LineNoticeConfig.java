/*
 * Static settings read through getters; the private constructor stops any instance from being
 * made.
 */
package jp.quatenex.common.android.notice;

/**
 * Settings of the notice module: debug logging and the signed-in user.
 */
public class LineNoticeConfig {

    /**
     * Off by default; userId and userHashCache stay null until assigned.
     */
    private static boolean debug = false;
    private static String userId;
    private static String userHashCache;

    private LineNoticeConfig() {}

    public static boolean isDebug() {
        return debug;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getUserHashCache() {
        return userHashCache;
    }
}
