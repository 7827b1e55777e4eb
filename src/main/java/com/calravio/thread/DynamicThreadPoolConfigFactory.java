/*
 * Builds DynamicThreadPoolConfig instances through the nested Config class, starting from the
 * interface defaults. Each Config setter validates its value, stores it only if it differs, then
 * calls the registered listener's configChanged on the caller's thread. A pool registers itself as
 * that listener, so a setter call can resize or reschedule the pool. A failed check throws a plain
 * Exception from doAssert before anything is stored.
 */
package com.calravio.thread;

public class DynamicThreadPoolConfigFactory
{
   public static class Config
      implements DynamicThreadPoolConfig
   {
      public void setListener(DynamicThreadPoolConfigListener inlistener)
      {
        this.listener = inlistener;
      }

      public DynamicThreadPoolConfigListener getListener()
      {
         return listener;
      }

      /**
       * If the listener throws, the new value is already stored and the exception reaches the
       * caller.
       */
      public void setMaxIdleTime(int value)
         throws Exception
      {
         doAssert(value > 0, "maxIdleTime must be greater than 0");
         // Setting the same value again sends no notification.
         if (this.maxIdleTime != value)
         {
            this.maxIdleTime = value;
            if (this.listener != null)
            {
               this.listener.configChanged();
            }
         }
      }

      public int getMaxIdleTime()
      {
         return maxIdleTime;
      }

      public void setMaxPoolDestroy(int value)
         throws Exception
      {
         doAssert(value > 0, "maxPoolDestroy must be greater than 0");
         if (this.maxPoolDestroy != value)
         {
            this.maxPoolDestroy = value;
            if (listener != null)
            {
               this.listener.configChanged();
            }
         }
      }

      public int getMaxPoolDestroy()
      {
         return maxPoolDestroy;
      }

      public void setMaxRequest(int value)
         throws Exception
      {
         doAssert(value > 0, "maxRequest must be greater than 0");
         if (this.maxRequest != value)
         {
            this.maxRequest = value;
            if (this.listener != null)
            {
               this.listener.configChanged();
            }
         }
      }

      public int getMaxRequest()
      {
         return this.maxRequest;
      }

      /**
       * Checked against the current minSize, so order matters when both change: from the defaults
       * 0 and 10, setting minSize to 15 fails until maxSize is first raised to at least 15.
       */
      public void setMaxSize(int value)
         throws Exception
      {
         doAssert(value > 0, "maxSize must be greater than 0");
         doAssert(value >= this.minSize,
          "maxSize must not be less than minSize = " + this.minSize);
         if (this.maxSize != value)
         {
            this.maxSize = value;
            if (listener != null)
            {
               this.listener.configChanged();
            }
         }
      }

      public int getMaxSize()
      {
         return this.maxSize;
      }

      /**
       * Zero is allowed, which lets checkThreads retire every idle worker.
       */
      public void setMinSize(int value)
         throws Exception
      {
         doAssert(value >= 0, "minSize must not be less than 0");
         doAssert(value <= this.maxSize,
          "minSize must not be greater than maxSize = " + this.maxSize);
         if (this.minSize != value)
         {
            this.minSize = value;
            if (listener != null)
            {
               this.listener.configChanged();
            }
         }
      }

      public int getMinSize()
      {
         return this.minSize;
      }

      public void setPoolTimer(int value)
         throws Exception
      {
         doAssert(value > 0, "poolTimer must be greater than 0");
         if (this.poolTimer != value)
         {
            this.poolTimer = value;
            if (listener != null)
            {
               this.listener.configChanged();
            }
         }
      }

      public int getPoolTimer()
      {
         return poolTimer;
      }

      public void setThreadWaiting(int value)
         throws Exception
      {
         /// threadWaiting is not range-checked; 0 is allowed
         if (this.threadWaiting != value)
         {
            this.threadWaiting = value;
            if (listener != null)
            {
               listener.configChanged();
            }
         }
      }

      public int getThreadWaiting()
      {
         return threadWaiting;
      }

      /**
       * Copies all seven values but not the listener, so setters on the copy notify nobody.
       */
      public DynamicThreadPoolConfig cloneMe()
      {
         Config config = new Config();
         config.maxIdleTime = this.maxIdleTime;
         config.minSize = this.minSize;
         config.maxSize = this.maxSize;
         config.maxRequest = this.maxRequest;
         config.poolTimer = this.poolTimer;
         config.maxPoolDestroy = this.maxPoolDestroy;
         config.threadWaiting = this.threadWaiting;
         return config;
      }

      /**
       * Throws a plain Exception carrying msg when the condition is false.
       */
      private void doAssert(boolean value, String msg)
         throws Exception
      {
         if (!value)
         {
            throw new Exception(msg);
         }
      }

      /**
       * Defaults come from the interface constants.
       */
      private int maxIdleTime =
       DynamicThreadPoolConfig.DEFAULT_MAX_IDLE_TIME;
      private int minSize =
       DynamicThreadPoolConfig.DEFAULT_MIN_SIZE;
      private int maxSize =
       DynamicThreadPoolConfig.DEFAULT_MAX_SIZE;
      private int maxRequest =
       DynamicThreadPoolConfig.DEFAULT_MAX_REQUEST;
      private int poolTimer =
       DynamicThreadPoolConfig.DEFAULT_POOL_TIMER;
      private int threadWaiting =
       DynamicThreadPoolConfig.DEFAULT_THREAD_WAITING;
      private int maxPoolDestroy =
       DynamicThreadPoolConfig.DEFAULT_MAX_POOL_DESTROY;
      /**
       * Null until setListener is called; every setter checks it before notifying.
       */
      private DynamicThreadPoolConfigListener listener;
   }

   /**
    * Not instantiable; use the static create methods.
    */
   private DynamicThreadPoolConfigFactory()
   {
   }

   /**
    * Returns a Config with all defaults and no listener.
    */
   public static DynamicThreadPoolConfig create()
   {
      return new Config();
   }

   /**
    * The values go through the setters, so each must be positive and maxSize is checked against
    * the default minSize of 0. No listener is set yet, so nothing is notified, and any failing
    * check throws without returning a config.
    */
   public static DynamicThreadPoolConfig create(
    int maxSize, int maxIdleTime, int maxRequest)
      throws Exception
   {
      Config config = new Config();
      config.setMaxSize(maxSize);
      config.setMaxIdleTime(maxIdleTime);
      config.setMaxRequest(maxRequest);
      return config;
   }
}
