/*
 * Base exception for a named resource; it keeps the name and builds the message from it.
 */
package com.calravio.resource;

import com.calravio.SsaException;

public class ResourceException
   extends SsaException
{
   private String name;

   public ResourceException(String name)
   {
      super("Resource " + name + " exception");
      this.name = name;
   }

   public String getName()
   {
      return name;
   }
}
