/*
 * Work run through runTask, which returns a result or throws SsaException.
 */
package com.calravio.thread;

import com.calravio.SsaException;

public interface Task
{
   public Object runTask()
      throws SsaException;
}
