// Stand-in for the platform's thread pool factory.
package kd.bos.threads;

public class ThreadPools {
    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        return new ThreadPool(name);
    }

    public static ThreadPool newFixedThreadPool(String name, int size) {
        return new ThreadPool(name);
    }

    /** Runs a one-off task (at once, on the caller's thread, as the pools here do). */
    public static void executeOnce(String name, Runnable task, String appId) {
        task.run();
    }
}
