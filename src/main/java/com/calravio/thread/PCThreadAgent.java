/*
 * Processes requests for one worker thread; its name prefixes the worker's name.
 */
package com.calravio.thread;

public interface PCThreadAgent
{
   public void processPCRequest(PCRequest request);
   public String getName();
}
