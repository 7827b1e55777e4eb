/*
 * Exception reporting a timeout while waiting for the named resource.
 */
package com.calravio.resource;

import com.calravio.SsaException;

public class TimeoutException
   extends SsaException
{
   public TimeoutException(String resource)
   {
      super("Timeout occurs while waiting for resource " + resource);
   }
}
