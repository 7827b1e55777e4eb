/*
 * Resource exception whose message adds that the named resource already exists.
 */
package com.calravio.resource;

public class ResourceConstraintException
   extends ResourceException
{
   public ResourceConstraintException(String name)
   {
      super(name);
   }

   public String getMessage()
   {
      return super.getMessage() + " - Resource already exists";
   }
}
