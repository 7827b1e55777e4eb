/*
 * Counting semaphore built on Java monitor wait and notify: sWait takes one unit from the counter
 * and waits while it is zero, and sSignal adds one unit and wakes a single waiter. The counter can
 * start at any value, so starting at 1 gives a lock as in Mutex. Each wait is bounded by a
 * timeout, one hour unless changed, after which sWait returns false without taking a unit.
 */
package com.calravio.base;

import org.apache.log4j.Logger;

/**
 * General sempahore class.  
 * 
 * i.e.use:
 * <pre>
 *     Semaphore lock = new Semaphore("mymutex");
 *     
 *     if (lock.sWait()) {
 *        try {
 *        } finally {
 *     		lock.sSignal();
 *        }
 *     }
 * </pre>
 */
public class Semaphore {

	private static final Logger log = Logger.getLogger(Semaphore.class);	
	private int count = 0;
	private int waiting = 0;
	private String name;
	private int DEFAULT_TIME_OUT = 3600000; // one hour
	
	private int timeout = DEFAULT_TIME_OUT;
	
   	/**
   	 * Creates the named semaphore and initializes the counter to 0 (sempahore is set).
     * Meaning that calling sWait will wait until sSignal is called.
   	 * @param name Name of the semaphore
   	 */	
	public Semaphore(String name) {
		this.name = name;
	}  
	
   	/**
   	 * Creates the named semaphore and initializes the counter.
   	 * @param count Initializes the counter with this value.
   	 * @param name Name of the semaphore
   	 * @see #sWait()
   	 * @see #sSignal()
   	 */	
	public Semaphore(String name, int count) {
      this.name = name;
      log.info("[constructor]::name = " + name + "count = " + count);
      this.count = count;
	}  		

   	/**
   	 * Sets the time out in milliseconds for this Semaphore, the default is one hour.
     * A value of zero or less makes sWait wait without limit.
   	 * @param timeout the time out in milliseconds.
   	 * @see #sWait()
   	 * @see #sSignal()
   	 */	

   	public void setTimeout(int timeout) {
   		this.timeout = timeout;
   	}
  
    /*
     * @return true if any thread is currently waiting in sWait for this semaphore.
     */
   	public synchronized boolean isWaiting() {
      return waiting > 0;
   	}

    /**
     * @return The name of this semaphore.
     */
    public String getName() {
      return name;
   	}
   	
   	/*
	 * Checks sempaphore counter, if count==0 the method waits for another sempahore to unblock.
	 * @return true if successful, or false if it timed out.
   	 */
	public synchronized boolean sWait() {
		
		log.info("[sWait]::entered, name = " + name + 
								   "count = " + count);
		
	  boolean result = false; 
      long start = System.currentTimeMillis();
      // A loop rather than a single check, because a woken thread must recheck the counter:
      // another thread may have taken the unit first, and timed-out or interrupted waits also come
      // back here.
      while (count == 0) {
      	
      	log.info("[sWait]::in the while, name = " + name);
      	
        long end = System.currentTimeMillis();
        // Elapsed time counts from entry to sWait, not from each wait; with timeout 1000, a wait
        // ending after exactly 1000 ms ends here.
        if (timeout > 0 && end - start >= timeout) {
        	
            log.info("[sWait]::name = " + name + "timeout = " + timeout);
            log.info("[sWait]::name = " + name + " end - start >= timeout = " + 
            		               (end - start >= timeout));
            break;
        }
        waiting++;
        try {
            if(timeout <= 0) {
            	
               wait();
               
            } else {
            	
              	
               wait(timeout);
            }
         }
         catch (InterruptedException x) {
         	// An interrupt is swallowed and the loop rechecks the counter, so interruption never
         	// ends the wait early.
         	;
         }
         finally {
         	// waiting counts only the threads currently inside wait(), which is what isWaiting
         	// reports.
         	waiting--;
         }
      }
      // After a timeout the count is still 0, so nothing is taken and false is returned; otherwise
      // one unit is used up.
      if (count > 0) {
      	
         count--;
         result = true;
      } 

      
      
      return result;
	}

   /*
    * Increments the counter and wakes one waiting thread.
    */	
   public synchronized void sSignal() {

   	  log.info("name = " + name + " [sSignal]::entered");	
   	
      count++;
      log.info("name = " + name + " [sSignal]::count = " + count);
      // notify wakes one waiting thread, which matches the single unit just added.
      notify();
   }	
}
