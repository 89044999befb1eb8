/*
 * Holds, for the current thread, the app that the onboarding work-table services act for: the
 * workbench cards set it before their counts run, and the data permission filter reads it.
 */
package kd.hr.hom.common.util;

/**
 * @description: 线程变量工具
 */
public final class ThreadLocalUtil {

    private static final ThreadLocal<String> APP = new ThreadLocal<>();

    private ThreadLocalUtil() {
    }

    public static void set(String appName) {
        APP.set(appName);
    }

    /**
     * @return the app set last on this thread, or null
     */
    public static String get() {
        return APP.get();
    }
}
