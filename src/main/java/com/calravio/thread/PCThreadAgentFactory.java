/*
 * Supplies a new agent for each worker thread that a pool creates.
 */
package com.calravio.thread;

public interface PCThreadAgentFactory
{
   public PCThreadAgent createPCThreadAgent();
}
