/*
 * Plain PCRequest that wraps an arbitrary object with a finished flag; the flag starts false, is
 * set by finish and is never cleared.
 */
package com.calravio.thread;

public class PCRequestImpl
   implements PCRequest
{
   private boolean finished = false;
   private Object request;

   public PCRequestImpl(Object request)
   {
      this.request = request;
   }
   
   public boolean isFinished()
   {
      return finished;
   }
   
   public Object getRequest()
   {
      return request;
   }
   
   public void finish()
   {
      finished = true;
   }
}
