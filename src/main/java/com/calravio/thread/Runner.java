/*
 * Work that returns a result or throws SsaException.
 */
package com.calravio.thread;

import com.calravio.SsaException;

public interface Runner
{
   public Object run()
      throws SsaException;
}
