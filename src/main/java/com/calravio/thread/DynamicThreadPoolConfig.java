/*
 * Settings for DynamicThreadPool, with default values, a listener hook and a copy method; the pool
 * reads a snapshot made by cloneMe and learns of changes through the listener.
 */
package com.calravio.thread;

public interface DynamicThreadPoolConfig
{
   public static final int DEFAULT_MIN_SIZE = 0;
   public static final int DEFAULT_MAX_SIZE = 10;
   public static final int DEFAULT_MAX_IDLE_TIME = 60 * 60; /// 1 hour
   public static final int DEFAULT_MAX_REQUEST = Integer.MAX_VALUE;
   /**
    * In seconds; the pool multiplies it by 1000 to get its Timer delay and period.
    */
   public static final int DEFAULT_POOL_TIMER = 5;
   /**
    * In seconds; the pool multiplies it by 1000 to get the queue's wait time.
    */
   public static final int DEFAULT_THREAD_WAITING = 10;
   public static final int DEFAULT_MAX_POOL_DESTROY = 10 * 60;

   public void setListener(DynamicThreadPoolConfigListener listener);
   public DynamicThreadPoolConfigListener getListener();

   public void setMaxIdleTime(int maxIdleTime)
      throws Exception;
   public int getMaxIdleTime();

   public void setMaxPoolDestroy(int maxPoolDestroy)
      throws Exception;
   public int getMaxPoolDestroy();

   public void setMaxRequest(int maxRequest)
      throws Exception;
   public int getMaxRequest();

   public void setMaxSize(int maxSize)
      throws Exception;
   public int getMaxSize();

   public void setMinSize(int minSize)
      throws Exception;
   public int getMinSize();

   public void setPoolTimer(int poolTimer)
      throws Exception;
   public int getPoolTimer();

   public void setThreadWaiting(int threadWaiting)
      throws Exception;
   public int getThreadWaiting();

   /**
    * Returns a copy of the values that the pool reads without seeing later changes.
    */
   public DynamicThreadPoolConfig cloneMe();
}
