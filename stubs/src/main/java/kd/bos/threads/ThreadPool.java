// Stand-in for the platform's thread pool: runs each task at once on the caller's thread, so a run stays in order.
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;

public class ThreadPool {
    private final String name;

    public ThreadPool(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void execute(Runnable task) {
        task.run();
    }

    public void execute(Runnable task, RequestContext context) {
        task.run();
    }

    public <T> Future<T> submit(Callable<T> task) {
        CompletableFuture<T> future = new CompletableFuture<>();
        try {
            future.complete(task.call());
        } catch (Exception e) {
            future.completeExceptionally(e);
        }
        return future;
    }

    public <T> Future<T> submit(Callable<T> task, RequestContext context) {
        return submit(task);
    }
}
