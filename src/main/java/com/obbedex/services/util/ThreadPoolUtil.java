/*
 * One static executor serves all callers. It runs five core threads, then fills a queue of ten,
 * then adds threads up to ten in all. At most ten tasks run and ten wait at any time.
 */
package com.obbedex.services.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池工具类
 */
public class ThreadPoolUtil {
    //核心线程池数量，表示能够同时执行的任务数
    private static int corePoolSize = 5;
    //最大线程池数量，表示任务队列中放不下时，就先创建线程池放新添加的任务
    private static int maxPoolSize = 10;
    //表示线程没有任务时最多保持多长时间后销毁
    private static int keepAliveTime = 10 * 1000;
    // 表示任务队列，用于放任务的队列
    private static BlockingQueue workQueue = new ArrayBlockingQueue(10);
    private static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            // Thread names carry a counter that starts at 0.
            return new Thread(r, "myThreadPool thread:" + threadNumber.getAndIncrement());
        }
    };

    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime,
            TimeUnit.SECONDS, workQueue, threadFactory);

    /**
     * 执行任务
     */
    public static void execute(Runnable command) {
        // Past that limit, the executor's default policy throws RejectedExecutionException back to
        // the caller.
        executor.execute(command);
    }
}
