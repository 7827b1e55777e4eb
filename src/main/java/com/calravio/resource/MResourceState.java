/*
 * Fixed set of resource states, kept as singleton constants and compared by identity. Each
 * constructor call registers its instance by name in a static map, and readResolve uses that map
 * to return the matching constant when a state is deserialized.
 */
package com.calravio.resource;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;

public class MResourceState
   implements Serializable
{
   private static final long serialVersionUID = 6452195685262524L;

   public final static MResourceState CREATED = new MResourceState("CREATED");
   public final static MResourceState INACTIVE = new MResourceState("INACTIVE");
   public final static MResourceState ACTIVE = new MResourceState("ACTIVE");
   public final static MResourceState DESTROYED =
    new MResourceState("DESTROYED");
   public final static MResourceState ERROR = new MResourceState("ERROR");

   /**
    * This field has no initializer because static fields initialize in textual order; an
    * initializer here would run after the five constants above are built and would replace the map
    * that holds them.
    */
   private static HashMap map;
   private final String name;

   private MResourceState(String name)
   {
      this.name = name;
      if (map == null)
      {
         map = new HashMap();
      }
      map.put(name, this);
   }

   public String getName()
   {
      return name;
   }

   public boolean equals(Object object)
   {
      return this == object;
   }

   public String toString()
   {
      return name;
   }

   private Object readResolve()
      throws ObjectStreamException
   {
      return map.get(this.name);
   }
}
