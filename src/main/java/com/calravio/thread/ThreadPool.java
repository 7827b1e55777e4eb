package com.calravio.thread;

import com.calravio.SsaException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Thread pool.
 *
 */

public class ThreadPool {

  public DynamicThreadPool pool;
  
  public ThreadPool(DynamicThreadPoolConfig config) {
    pool = new DynamicThreadPool(new PCThreadAgentFactory() {
        public PCThreadAgent createPCThreadAgent() {
          return new Agent();
        }
    }, config);
  }
  
  /**
   * Add a task to the queue. Return a ThreadRunner whose result can be gathered
   * back later.
   * @param task The task to run.
   * @return Return the thread runner.
   * @throws SsaException on error.
   */
  public TaskRunner addTask(Task task) throws SsaException {
    TaskWrapper runner = new TaskWrapper(task);
    pool.addRequest(runner);
    return runner;
  }

  /**
   * Wait for all thread runners to finish.  Specify (in milliseconds) how long 
   * to wait.
   * @param list the list of TaskRunners to wait for...
   * @param timeout in milliseconds
   * @return the results of the TaskRunner list...
   * @throws SsaException on error.
   */
   
  public ArrayList waitForRunnerList(ArrayList list, long timeout) throws SsaException {
    System.out.println("[waitForRunnerList]:::entered");
    System.out.println("[waitForRunnerList]:::list = " + list.size());
    ArrayList result = new ArrayList();
    SsaException exception = null;
    for (Iterator iter = list.iterator(); iter.hasNext(); ) {
      try {
        result.add(((TaskRunner) iter.next()).waitForResult(timeout));
      }
      catch (SsaException x) {
        exception = x;
      }
    }
    if (exception != null) { throw exception; }
    return result;
  }

  /**
   * Agent wrapper.
   */
  private class Agent implements PCThreadAgent {
    public String getName() { return name; }
    public void processPCRequest(PCRequest request) {
      TaskWrapper wrapper = (TaskWrapper) request;
      try {
        wrapper.result = ((Task) wrapper.getRequest()).runTask();
      }
      catch (SsaException e) {
        wrapper.exception = e;
      }
      catch (Throwable t) {
        wrapper.exception = new SsaException(t.getMessage());
      }
    }
    private String name = "ThreadPool-Agent-" + counter++;
  }

  /**
   * Task wrapper.
   */
  private static class TaskWrapper implements PCRequest, TaskRunner {

    
    public boolean isFinished() { return finished; }
    public Object getRequest() { return task; }
    public synchronized void finish() { finished = true; notifyAll(); }

    public Object waitForResult(long timeout) throws SsaException {
      // Check to see if there was an exception
      if (exception != null) { throw exception; }
      // Check for result already existing
      if (finished) { 
        System.out.println("result = " + result);
        return result;
      }
      // Wait for final result or an exception
      waitForFinished(timeout);
      if (finished) { return waitForResult(0); }
      throw new SsaException("Timeout waiting for result");
    }

    private synchronized void waitForFinished(long timeout) {
      try { if (!finished) { wait(timeout); } } catch (InterruptedException x) { Thread.currentThread().interrupt(); } 
    }

    private Task task;
    private Object result;
    private SsaException exception;
    private boolean finished;
    private static long counter = 0;
    private String name;

    private TaskWrapper(Task task) {
      this.task = task;
      this.finished = false;
      this.name = "TaskWrapper-" + counter++;
    }
  }

  private static long counter = 0;
  
} // End of ThreadPool class.
