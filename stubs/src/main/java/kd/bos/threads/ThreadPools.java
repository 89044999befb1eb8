// Stand-in for the platform's thread pool factory.
package kd.bos.threads;

public class ThreadPools {
    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        return new ThreadPool(name);
    }

    public static ThreadPool newFixedThreadPool(String name, int size) {
        return new ThreadPool(name);
    }
}
