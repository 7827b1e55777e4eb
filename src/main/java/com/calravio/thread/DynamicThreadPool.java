/*
 * Runs submitted PCRequest objects on a pool of daemon worker threads that grows on demand and
 * shrinks when idle. addRequest enqueues each request on a shared PCQueue after
 * checkAndCreateThread starts a worker if none is idle and the pool is below maxSize. Each worker
 * dequeues requests, hands them to its own agent and marks them finished. A Timer runs
 * checkThreads every poolTimer seconds to retire long-idle workers down to minSize; all limits are
 * read from localConfig, a snapshot that configChanged refreshes when the shared config notifies
 * this pool.
 */
package com.calravio.thread;

import com.calravio.SsaException;
import com.calravio.misc.ExceptionHelper;
import com.calravio.misc.PCQueue;
import com.calravio.resource.InvalidStateException;
import com.calravio.resource.MResourceState;
import com.calravio.resource.TimeoutException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class DynamicThreadPool
   implements DynamicThreadPoolConfigListener
{
   private static final Logger log = Logger.getLogger(DynamicThreadPool.class);
   
   
   
   /**
    * Worker thread bound to one pool and one agent; because the class is static, it reaches the
    * pool only through its pool field.
    */
   private static class PCThread
      extends Thread
   {

	  public long getLastActive()
	  {
		  return lastActive;
	  }
	  
	  
	  
	  
      /**
       * Shared by all pools, this counter gives each worker name a distinct numeric suffix after
       * the agent name.
       */
      private static int sequence = 0;

      private DynamicThreadPool pool;
      private String name;
      /**
       * Volatile because the pool reads it from other threads when it counts busy workers.
       */
      private volatile boolean running;
      private boolean destroyed;
      private PCThreadAgent agent;
      /**
       * Time the last request finished, or the time of construction; checkThreads measures idle
       * time from it.
       */
      private long lastActive; 

      public String getPCThreadName()
      {
         return this.name;
      }

      public boolean isRunning()
      {
         return this.running;
      }

      /**
       * Loops until the worker is marked for termination or the pool is destroyed. The exit check
       * runs only after each dequeue returns, so a worker blocked in the queue stops only once
       * that wait ends.
       */
      public void run()
      {
         while (true)
         {
        	 PCRequest request = null; 
        	 
        	 try
            { 
        		
        		 log.info("[in run]::: name = " + name );
                
        		// Once the pool is destroyed, getQueue throws InvalidStateException; the Throwable
        		// handler below catches it, and the exit check then ends the loop.
        		request = (PCRequest)pool.getQueue().dequeue();
               
                log.info("[in run]::: name = " + name + " ++++++++ REQUEST = " + request );
                
                // A null result counts as no work and leaves the worker counted as idle.
                if (request != null)
                {
                   log.info("[in run]::: name = " + name + "setting running = true");
                   this.running = true;
                   agent.processPCRequest(request);                   
                }
                else
                {
                   log.info("[in run]::: name = " + name + "setting running = false!!!!!!!!!!!!!!!!!!!!");
                   this.running = false;
                }
                
                
               
            }
            catch (TimeoutException timeout)
            { 
               log.error("[TimeoutException]::Occurred");
               log.error(ExceptionHelper.getStackTrace(timeout));
            }
            catch (Throwable x)
            {
              log.info(" ^^^^^^^^^^^^^ EXCEPTION ^^^^^^^^^^^^");
              log.fatal(ExceptionHelper.getStackTrace(x));
            }
            
            // This runs whether processing succeeded or threw, so a failed request is still marked
            // finished and the worker becomes idle with a fresh idle timestamp.
            if(request != null)
            {
              log.info("[setting request to finish");
              request.finish();                      	
          	  this.running = false;
              lastActive = System.currentTimeMillis();
            }
            
            if (destroyed || pool.isDestroyed())
            {
               break;
            }
         }
         log.info("[DynamicThreadPool.PCThread.run] " + name
          + " terminated!");
      }
      
      /**
       * Only sets a flag; the thread exits the next time run reaches its exit check.
       */
      private void terminate()
      {
         log.info("[DynamicThreadPool.PCThread.run] " + name
          + " is marked for termination!");
           
         destroyed = true;
      }

      /**
       * The thread is a daemon, so idle workers never keep the JVM from exiting.
       */
      public PCThread(DynamicThreadPool pool, PCThreadAgent agent)
      {
         
         this.pool = pool;
         this.agent = agent;
         this.name = agent.getName() + "-" + sequence++;
         this.running = false;
         this.lastActive = System.currentTimeMillis();   
         setDaemon(true);
         
         log.info("[DynamicThreadPool.PCThread.run] New PCThread : " + name);
         log.info("[Robin]");
         
      }
   }

   private static long sequence = 0;

   protected PCThreadAgentFactory factory;
   /**
    * Private snapshot of config that every sizing and timing decision reads; only configChanged
    * replaces it.
    */
   protected DynamicThreadPoolConfig localConfig;
   protected DynamicThreadPoolConfig config;
   protected PCQueue queue;
   /**
    * Live workers; checkThreads moves retired workers to destroyedList until they have actually
    * ended.
    */
   protected List threadList;
   protected List destroyedList;
   protected boolean destroyed;
   protected String name;
   protected Timer timer;
   protected TimerTask threadTimer;

   public DynamicThreadPool(PCThreadAgentFactory factory)
   {
      this.factory = factory;
      this.config = DynamicThreadPoolConfigFactory.create();

       init();
   }

   public DynamicThreadPool(PCThreadAgentFactory factory,
    DynamicThreadPoolConfig config)
   {
      this.factory = factory;
      this.config = config;
      init();
   }

   public synchronized DynamicThreadPoolConfig getConfig()
   {
      return config;
   }

   public synchronized boolean isDestroyed()
   {
      return destroyed;
   }

   /**
    * Each guarded method throws InvalidStateException once destroy has run, and the exception
    * names addRequest as the function whichever method was called.
    */
   public synchronized int getNumRequests()
      throws SsaException
   {
      if (destroyed)
      {
         throw new InvalidStateException(this.name, "addRequest",
          MResourceState.DESTROYED);
      }
      return queue.size();
   }

   /**
    * Counts workers whose running flag is set, which includes a new worker before its first
    * dequeue.
    */
   public synchronized int getNumRunningThreads()
      throws SsaException
   {
      if (destroyed)
      {
         throw new InvalidStateException(this.name, "addRequest",
          MResourceState.DESTROYED);
      }
      int count = 0;

      Iterator iter = threadList.iterator();
      while(iter.hasNext())
      {
    	  PCThread pcThread = (PCThread)iter.next();
    	  log.info("[getNumRunningThreads]::thread = " + pcThread.getName() + " isRunning = " + pcThread.running);
    	  if(pcThread.isRunning()) count++;
      }
      
      log.info("[getNumRunningThreads]::count = " + count);
      
      return count;
   }

   public synchronized int getNumThreads()
      throws SsaException
   {
      if (destroyed)
      {
         throw new InvalidStateException(name, "addRequest",
          MResourceState.DESTROYED);
      }
      return threadList.size();
   }

   /**
    * Rejects the request when the queue already holds maxRequest entries; with maxRequest 100, a
    * 101st waiting request throws. If needed, a worker is started first so that one exists to
    * dequeue the request.
    */
   public synchronized void addRequest(PCRequest request)
      throws SsaException
   {
     
	  log.info("[addRequest]::entered"); 
	   
	  if (destroyed)
      {
         throw new InvalidStateException(name, "addRequest",
          MResourceState.DESTROYED);
      }
      if (queue.size() >= localConfig.getMaxRequest())
      {
         throw new SsaException(name + " is full!");
      }

      checkAndCreateThread();
      queue.enqueue(request);
   }

   /**
    * Compares the old snapshot with the shared config before replacing it, because only a changed
    * wait time must be pushed into the queue and only a changed poolTimer must reschedule the
    * timer. Other limits take effect the next time they are read; for example, poolTimer going
    * from 5 to 10 restarts checks at a 10-second period.
    */
   public synchronized void configChanged()
      throws SsaException
   {
      if (destroyed)
      {
         throw new InvalidStateException(name, "addRequest",
          MResourceState.DESTROYED);
      }
      boolean updateThreadWaiting =
       (localConfig.getThreadWaiting() != config.getThreadWaiting());
      boolean updatePoolTimer =
       (localConfig.getPoolTimer() != config.getPoolTimer());

      localConfig = config.cloneMe();

      if (updateThreadWaiting)
      {
         queue.setTimeout(localConfig.getThreadWaiting() * 1000);
      }
      if (updatePoolTimer)
      {
         restartThreadTimer();
      }
   }

   /**
    * Marks the pool destroyed, then waits for the workers in threadList to end while the elapsed
    * milliseconds stay under getMaxPoolDestroy. Each pass stops at the first live worker and waits
    * up to 5 seconds on this monitor, which releases the lock. Workers already in destroyedList
    * are not waited for, and the timers are cancelled last.
    */
   public synchronized void destroy()
      throws SsaException
   {
      if (destroyed)
      {
         throw new InvalidStateException(name, "addRequest",
          MResourceState.DESTROYED);
      }
      destroyed = true;
      long now = System.currentTimeMillis();
      boolean waiting = true;
      
      // waits while any thread is alive, releasing the lock so that the
      // threads can see the pool destroyed and end
      while (waiting && System.currentTimeMillis() - now
       < localConfig.getMaxPoolDestroy())
      {
         waiting = false;
         Iterator iter = threadList.iterator();
         
         while(iter.hasNext())
         { 
        	PCThread thread = (PCThread)iter.next();
            if (thread.isAlive())
            {
              log.info(
                "[DynamicThreadPool.destroy] " +
                "waiting for " +
                thread.getName() + " ...");
            waiting = true;
            try
            {
               wait(5000);
            }
            catch (InterruptedException x)
            {
               Thread.currentThread().interrupt();
               waiting = false;
            }
            break;
           }
         }
      }
      if (threadTimer != null)
      {
         threadTimer.cancel();
      }
      if (timer != null)
      {
         timer.cancel();
      }
      log.info("[PCThreadAgentPool.destroy] " + name
       + " destroyed successfully!");
   }

   /**
    * Not synchronized, so workers fetching the queue do not contend for the pool lock.
    */
   protected PCQueue getQueue()
      throws SsaException
   {
      if (destroyed)
      {
         throw new InvalidStateException(name, "addRequest",
          MResourceState.DESTROYED);
      }
      return queue;
   }

   /**
    * Starts one worker only when every current worker is flagged running and the pool is below
    * maxSize. For example, 3 busy workers with maxSize 10 get a 4th, while 3 workers with one idle
    * get none. The new worker is flagged running at once, so a second addRequest before its first
    * dequeue counts it as busy.
    */
   private synchronized void checkAndCreateThread()
      throws SsaException
   {
	  log.info("[checkAndCreateThread]:: entered");
	   
      boolean threadAvailable =
       ((getNumThreads() - getNumRunningThreads()) > 0);
      
      log.info("getNumThreads() = " + getNumThreads()
    		  + " getNumRunningThreads = " + getNumRunningThreads());
       
      boolean canGrow = (getNumThreads() < localConfig.getMaxSize()); 
       
      if (!threadAvailable && canGrow) 
      /* Create Thread until max size reached */     
      {
    	  
         PCThread thread = new PCThread(this, factory.createPCThreadAgent());
         thread.start();
         thread.running = true;
         
         threadList.add(thread);
        
      }
   }

   /**
    * Timer-driven maintenance. It drops ended threads from destroyedList, then retires workers
    * that are idle and were last active more than maxIdleTime seconds ago, while threadList stays
    * above minSize. The size test is rechecked after each removal, so with minSize 2 and 4
    * long-idle workers, 2 are retired.
    */
   private synchronized void checkThreads()
   {
      // The count throws only after destroy and feeds only this log line, so its failure is
      // ignored.
      try
      {
         log.info(
          "[DynamicThreadPool.checkThreads] " + name
          + " : threadList = " + threadList.size()
          + ", destroyedList = " + destroyedList.size()
          + ", runningThreads = " + getNumRunningThreads());
      }
      catch (SsaException x)
      {
      }
      Iterator iter = destroyedList.iterator();
      while (iter.hasNext())
      {
         PCThread thread = (PCThread) iter.next();
         if (!thread.isAlive())
         {
            iter.remove();
         }
      }
      iter = threadList.iterator();
      
      //Remove idle threads while the pool is above its minimum size
      while (iter.hasNext() && threadList.size() > localConfig.getMinSize())
      {
         PCThread thread = (PCThread) iter.next();
         if (!thread.isRunning()
          && (System.currentTimeMillis() - thread.getLastActive()) / 1000
          > localConfig.getMaxIdleTime())
         {
            thread.terminate();
            iter.remove();
            destroyedList.add(thread);
         }
      }
   }

   /**
    * Order matters: the listener is registered and localConfig cloned before restartThreadTimer,
    * which reads poolTimer from localConfig. The queue's capacity is Integer.MAX_VALUE and its
    * wait time is threadWaiting converted to milliseconds.
    */
   private void init()
   {
      name = "DynamicThreadPool-" + sequence++;
      queue = new PCQueue(name + "-PCQueue", Integer.MAX_VALUE,
       this.config.getThreadWaiting() * 1000);
      threadList = new ArrayList();
      destroyedList = new ArrayList();
      destroyed = false;
      this.config.setListener(this);
      localConfig = config.cloneMe();
      timer = new Timer(true);
      restartThreadTimer();
   }

   /**
    * Cancels any earlier task and schedules a new one with poolTimer seconds as both the first
    * delay and the period; with poolTimer 5, checkThreads first runs after 5000 ms and then every
    * 5000 ms.
    */
   private synchronized void restartThreadTimer()
   {
      if (threadTimer != null)
      {
         threadTimer.cancel();
      }
      threadTimer = new TimerTask()
      {
         public void run()
         {
            checkThreads();
         }
      };
      timer.schedule(threadTimer,
       localConfig.getPoolTimer() * 1000,
       localConfig.getPoolTimer() * 1000);
   }
}
