package com.calravio.thread;

import com.calravio.SsaException;

/**
 * The thread runner is something that wraps a Runner implementation to enable
 * the use of the ThreadRunnerFactory, which is the primary purpose of this class.
 *
 */
public interface ThreadRunner {
  
/**
 * Starts execution of contained runnable
 * 
 */
  void go();
  
  /**
   * This method will allow you to put limits on the amount of time you will wait for
   * the ThreadRunner to complete.  Obviously, this value is up to you wich is why it is in milliseconds
   * @param timeout value in milliseconds
   * @return returns Object
   * @throws SsaException ...
   */
  
  Object waitForResult(long timeout) throws SsaException;

}
