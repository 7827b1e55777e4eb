/*
 * Resource exception whose message adds that the named resource was not found.
 */
package com.calravio.resource;

public class ResourceNotFoundException
   extends ResourceException
{

   public ResourceNotFoundException(String name)
   {
      super(name);
   }

   public String getMessage()
   {
      return super.getMessage() + " - Resource not found";
   }
}
