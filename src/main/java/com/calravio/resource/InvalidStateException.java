/*
 * Exception for an operation refused because the named resource is in the wrong state; the message
 * names the refused function and the state, and adds them after the base message.
 */
package com.calravio.resource;

public class InvalidStateException
   extends ResourceException
{
   private String function;
   private MResourceState state;

   public InvalidStateException(String name, String function,
    MResourceState state)
   {
      super(name);
      this.function = function;
      this.state = state;
   }

   public String getMessage()
   {
      return super.getMessage() + " - Function " + function
       + " can not be executed when resource is in state " + state;
   }

   public String getFunction()
   {
      return function;
   }

   public MResourceState getState()
   {
      return state;
   }
}
