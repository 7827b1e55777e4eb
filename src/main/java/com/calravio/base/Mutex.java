/*
 * Builds a lock on Semaphore with the count starting at 1: the first lock() succeeds at once, and
 * the others wait for unlock() and return false on timeout.
 */
package com.calravio.base;

/**
 * Crude "Java" mutex class that implements locking with semaphores. 
 *
 */

public class Mutex extends Semaphore {

   /**
    * @param name the Mutex name
    */
   public Mutex(String name) {
      super(name,1);
   }

   /**
    * Locks mutex, waits if another process has the lock
    * @return true if successful.
    */	
   public boolean lock() {
   	return sWait();
   }
   	
   /**
    * Unlock mutex.
    */	
   public void unlock() {
   	sSignal();
   }

}
