package com.calravio.thread;

import com.calravio.SsaException;
import com.calravio.misc.ExceptionHelper;

/**
 * The thread runner factory knows how to create a thread runner. This utility will create the thread runner and
 * give it a unique name.  This utility allows you to pass in a single instance of a Runner and return the
 * result of the run method.
 *
 */
public class ThreadRunnerFactory {
 
  private ThreadRunnerFactory() {}
  

  /**
   * This is the factory method for creating thread instances
   * @param runner the standard implementation of the <b>Runner</b> interface..
   * @return returns a specially managed instance of a {@link ThreadRunner}
   */
  public static synchronized ThreadRunner create(Runner runner) {
    String name = "ThreadRunner-" + runnerId++;
    return new ThreadRunnerImpl(name, runner);
  }

  /**
   * This is the implementation of the ThreadRunner interface
   */
  private static class ThreadRunnerImpl extends Thread implements ThreadRunner {

    /** The runnable to be executed */ 
    private final Runner runner;

    /** The error detail recorded when the thread cannot be started */
    private String error;
    
    /** The exception thrown from the run method of the runner */
    private SsaException exception;
    
    /** Flag indicating whether the runnable has started executing */
    private boolean started;
    
    /** Flag indicating whether the runnable has finished executing */
    private boolean finished;
    
    /** The result returned from the runner */
    private Object result;
    
    private Thread thread;

    /**
     * Starts execution of contained runnable.  If errors occur, an exception
     * will be thrown when the waitForResult call is made.
     */
    public void go() {
      if (finished) {
        error = "ThreadRunner is invalid";
      }
      else if (runner == null) {
        error = "Runner is null";
      }
      else if (!started) {
        started = true;
        this.start();
      }
    }

    /**
     * This main logic of the runnable thread
     */
    public void run() {
      try {
        result = runner.run();
      }
      catch (SsaException x) { 
      	x.printStackTrace();
      	exception = x; 
      }
      catch (Throwable t) { 
      	t.printStackTrace();
      	exception = new SsaException(ExceptionHelper.getStackTrace(t)); 
      }
      finish();
    }

    public Object waitForResult(long timeout) throws SsaException {
      // Check for errors.
      if ((!started && (error == null))) { error = "ThreadRunner is not started yet"; }
      if (error != null) { throw new SsaException(error); } 
      // Check to see if there was an exception.
      if (exception != null) { throw exception; }
      // Check for result already existing
      if (finished) { return result; }
      // Wait for final result or an exception
      waitForFinished(timeout);
      if (finished) { return waitForResult(0); }
      throw new SsaException("Timeout waiting for result");
    }

    private synchronized void finish() { finished = true; notifyAll(); }

    private synchronized void waitForFinished(long timeout) {
      try { if (!finished) { wait(timeout); } } catch (InterruptedException x) { Thread.currentThread().interrupt(); } 
    }

    public ThreadRunnerImpl(String name, Runner runner) {
      super(name);
      this.runner = runner;
      this.started = false; 
      this.finished = false;
    }
  }
  
  private static int runnerId = 0;
  
} // End of ThreadRunnerFactory class.
