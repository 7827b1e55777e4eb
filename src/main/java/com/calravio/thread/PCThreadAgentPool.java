/*
 * Runs PCRequest objects on a fixed number of worker threads, all started in the constructor and
 * sharing one PCQueue. addRequest enqueues requests until destroy is called, and each worker
 * dequeues a request, passes it to its own agent and marks it finished. destroy refuses new work,
 * waits up to DESTROY_MAX_WAITING_TIME seconds for the queue to drain, then destroys the queue and
 * interrupts the workers.
 */
package com.calravio.thread;

import com.calravio.SsaException;
import com.calravio.misc.PCQueue;
import com.calravio.resource.InvalidStateException;
import com.calravio.resource.MResourceState;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class PCThreadAgentPool
{
   private static final Logger log = Logger.getLogger(PCThreadAgentPool.class);
   /**
    * Counted in one-second sleeps, so 900 passes make up the 15 minutes.
    */
   public final int DESTROY_MAX_WAITING_TIME = 900; /// max 15 mins

   /**
    * An inner class, so each worker uses the pool's queue and destroyed flag.
    */
   class PCThread
      extends Thread
   {
      private String name;
      private boolean running = false;
      private PCThreadAgent agent;

      public String getPCThreadName()
      {
         return this.name;
      }

      public boolean isRunning()
      {
         return this.running;
      }

      /**
       * Any exception keeps the loop going while the pool is live; once the pool is destroyed, the
       * first exception ends the thread. A request whose processing throws is not marked finished.
       */
      public void run()
      {
         while (true)
         {
            try
            {
               this.running = false;
               PCRequest request = (PCRequest)queue.dequeue();
               if ( request != null)
               {
                  this.running = true;
                  this.agent.processPCRequest(request);
                  request.finish();
               }
               // Skips the exit below, so only a caught exception can reach the break.
               continue;
            }
            catch (SsaException x)
            {
               if (!isDestroyed())
               {
                  log.fatal("[PCThread.run] exception : " + x.getMessage());
                  continue;
               }
            }
            catch (Exception x)
            {
               if (!isDestroyed())
               {
                  log.fatal("[PCThread.run] got exception " + x.getLocalizedMessage());
                  continue;
               }
            }
            break;
         }
         log.info("[PCThread.run] " + this.name + " terminated");
      }

      public PCThread(PCThreadAgent agent, String suffix)
      {
         this.agent = agent;
         this.name = agent.getName() + suffix;
         log.info("[PCThread.run] New PCThread : " + this.name);
      }
   }

   protected int size;
   protected ArrayList list;
   protected PCQueue queue;
   protected boolean destroyed = false;

   /**
    * Starts all size workers at once with suffixes -0 to -(size-1); they are not daemon threads.
    */
   public PCThreadAgentPool(PCThreadAgentFactory factory, int size)
   {
      this.size = size;
      queue = new PCQueue("PCThreadAgentPool");
      list = new ArrayList(size);
      for (int i=0; i<size; i++)
      {
         PCThread thread = new PCThread(factory.createPCThreadAgent(), "-" + i);
         list.add(thread);
         thread.start();
      }
   }

   public boolean isDestroyed()
   {
      return destroyed;
   }

   public void addRequest(PCRequest request)
      throws SsaException
   {
      if (destroyed)
      {
         throw new InvalidStateException("PCThreadAgentPool", "addRequest", MResourceState.DESTROYED);
      }
      queue.enqueue(request);
   }

   /**
    * Sets destroyed first so addRequest refuses new work while the queue drains, polling once a
    * second for up to 900 seconds. The workers are interrupted only after that, so any of them
    * that then hits an exception sees destroyed as true and leaves its loop.
    */
   public void destroy()
      throws SsaException
   {
      if (destroyed)
      {
         throw new InvalidStateException("PCThreadAgentPool", "destroy", MResourceState.DESTROYED);
      }
      destroyed = true;
      log.info("[PCThreadAgentPool.destroy] destroying ...");
      int i=0;
      while (i <DESTROY_MAX_WAITING_TIME &&  !queue.isEmpty())
      {
         try
         {
            // An interrupt here is logged and the count still advances, so the wait stays bounded.
            Thread.sleep(1000);
         }
         catch (Exception x)
         {
            log.fatal("[PCThreadAgentPool.destroy] Exception : " + x);
            x.printStackTrace();
         }
         i++;
      }
      queue.destroy();
      Iterator iter;
      log.info("[PCThreadAgentPool.destroy] signalling all threads");
      iter = list.iterator();
      while (iter.hasNext())
      {
         PCThread thread = (PCThread)iter.next();
         try
         {
            
            thread.interrupt();
         }
         catch (Exception x)
         {
            log.fatal("[PCThreadAgentPool.destroy] Exception : " + x);
            x.printStackTrace();
         }
      }
      log.info("[PCThreadAgentPool.destroy] destroyed successfully");
   }

   /**
    * Returns the count given to the constructor, not a live thread count.
    */
   public int size()
      throws SsaException
   {
      if (destroyed)
      {
         throw new InvalidStateException("PCThreadAgentPool", "size", MResourceState.DESTROYED);
      }
      return size;
   }

   /**
    * Counts workers whose running flag is set; the flag is set just before processing and cleared
    * at the next loop start.
    */
   public int countRunningThread()
      throws SsaException
   {
      if (destroyed)
      {
         throw new InvalidStateException("PCThreadAgentPool", "countRunningThread", MResourceState.DESTROYED);
      }
      int count = 0;
      Iterator iter = list.iterator();
      while (iter.hasNext())
      {
         PCThread pcThread = (PCThread)iter.next();
         if (pcThread.isRunning())
         {
            count++;
         }
      }
      return count;
   }

}
