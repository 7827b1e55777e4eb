/*
 * Callback a config invokes after one of its values changes; it may throw.
 */
package com.calravio.thread;

public interface DynamicThreadPoolConfigListener
{
   public void configChanged()
      throws Exception;
}
