/*
 * Lazily created, process-wide thread pool for upload work, with three core threads, three maximum
 * threads and an unbounded deque as its queue. Because that queue never fills, at most three tasks
 * run at once and later tasks wait in order.
 */
package upload.request;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 上传请求的线程池
 */
public class UploadExecutor extends ThreadPoolExecutor {
  // 核心线程数
  private static final int DEFAULT_CORE_POOL_SIZE = 3;
  // 最大线程数
  private static final int DEFAULT_MAX_POOL_SIZE = 3;
  // 线程存活时间，指当前线程数目超过核心线程数时，结束空闲线程的超时时间
  private static final int DEFAULT_KEEP_ALIVE_TIME = 60;
  
  public static volatile UploadExecutor sInstance;
  
  public static UploadExecutor getInstance() {
    // Double-checked locking on the volatile field creates the pool only once, even when several
    // threads call this at the same time.
    if (sInstance == null) {
      synchronized (UploadExecutor.class) {
        if (sInstance == null) {
          sInstance = new UploadExecutor(
              DEFAULT_CORE_POOL_SIZE,
              DEFAULT_MAX_POOL_SIZE,
              DEFAULT_KEEP_ALIVE_TIME,
              TimeUnit.SECONDS,
              new LinkedBlockingDeque<Runnable>()
          );
        }
      }
    }
    return sInstance;
  }
  
  /**
   * dws 上传请求线程池
   */
  public UploadExecutor(int corePoolSize,
                        int maximumPoolSize,
                        long keepAliveTime,
                        TimeUnit unit,
                        BlockingQueue<Runnable> workQueue) {
    super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
  }
}
