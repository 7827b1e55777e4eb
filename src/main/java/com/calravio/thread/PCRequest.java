/*
 * Unit of work handed to a worker, which marks it finished when done.
 */
package com.calravio.thread;

public interface PCRequest
{
   public boolean isFinished();
   public void finish();
   public Object getRequest();
}
