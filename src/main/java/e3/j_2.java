/*
 * Thread helpers. a builds a single-thread executor whose thread carries a name and an Android
 * priority. b runs a callable on an executor and posts its result through a Handler. c waits for a
 * submitted callable with a timeout.
 */
package e3;

import android.os.Handler;

import androidx.core.util.Consumer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class j_2 {
    static ThreadPoolExecutor a(String tag, int priority, int keepAliveTime) {
        // ThreadPoolExecutor will only spawn threads if work is waiting in its queue.
        // LinkedBlockingDeque can be used as an unbounded queue for Executors.
        ThreadFactory threadFactory = new a_2(tag, priority);
        LinkedBlockingDeque q = new LinkedBlockingDeque<Runnable>();
        // With core size 0, max size 1 and an unbounded queue, the first task starts the only
        // worker. Later tasks wait in the queue and run one at a time in submission order.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0 /* corePoolSize */,
                1 /* maxPoolSize */, (long) keepAliveTime, TimeUnit.MILLISECONDS, q, threadFactory);
        // This makes the idle worker exit after keepAliveTime ms. ThreadPoolExecutor throws
        // IllegalArgumentException here if keepAliveTime is 0 or less, so callers must pass a
        // positive value.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    private static class a_2 implements ThreadFactory {

        private String x;

        private int y;

        a_2(String threadName, int priority) {
            this.x = threadName;
            this.y = priority;
        }

        @Override
        public Thread newThread(Runnable target) {
            return new Thread(target, x) {
                @Override
                public void run() {
                    // The one-argument setThreadPriority changes the calling thread, so it must
                    // run inside the new thread, before the task.
                    android.os.Process.setThreadPriority(y);
                    super.run();
                }
            };
        }
    }

    /**
     * Runs callable on executor and delivers its result through the handler from
     * CalleeHandler.create(), not on the executor thread.
     */
    static <T> void b(Executor executor, final Callable<T> callable,
            final Consumer<T> callback) {
        // The handler is obtained on the calling thread, before the work is handed to the
        // executor.
        final Handler handler = CalleeHandler.create();
        executor.execute(new b_2<T>(handler, callable, callback));
    }

    static <T> T c(ExecutorService executor, Callable<T> callable,
            int timeoutInMillis) throws InterruptedException {
        // The Future is raw, so the result is cast to T without a check.
        Future future = executor.submit(callable);
        try {
            return (T) future.get(timeoutInMillis, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // An exception thrown by the callable reaches the caller as a RuntimeException
            // wrapping the ExecutionException.
            throw new RuntimeException(e);
        } catch (TimeoutException e) {
            // A timeout is reported as InterruptedException with message "timeout". The task is
            // not cancelled and keeps running on the executor.
            throw new InterruptedException("timeout");
        }
    }

    private static class b_2<T> implements Runnable {
        private Callable<T> x;

        private Consumer<T> y;

        private Handler z;

        b_2(Handler handler, Callable<T> callable, Consumer<T> callback) {
            this.x = callable;
            this.y = callback;
            this.z = handler;
        }

        @Override
        public void run() {
            T result = null;
            try {
                result = x.call();
            } catch (Exception e) {
                // a failed call is delivered as a null result
            }
            // Copied into finals so the posted Runnable can capture them.
            final Consumer<T> resultCallback = y;
            final T resultValue = result;
            // The callback runs on the handler's thread. If that handler's looper is exiting, post
            // returns false and the callback never runs.
            z.post(new Runnable(){
                @Override
                public void run() {
                    resultCallback.accept(resultValue);
                }
            });
        }
    }
}
