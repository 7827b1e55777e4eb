/*
 * Returns a result, waiting at most the given timeout, or throws SsaException.
 */
package com.calravio.thread;

import com.calravio.SsaException;

public interface TaskRunner
{
   public Object waitForResult(long timeout)
      throws SsaException;
}
