/*
 * Exercises the thread pool: it builds a pool from a config, submits twenty sleeping tasks during
 * a paced 200-step loop, then waits on every returned runner, prints the results and pool
 * counters, and destroys the pool.
 */
package com.calravio.thread;

import com.calravio.SsaException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * This class was written for testing the Thread Pool implementation
 *
 */

public class ThreadTester
{
  private static ArrayList threadList; // keeps track of the task Runners...

	public static void main(String[] args) {

		final Random rand = new Random(System.currentTimeMillis());
		
		try {
		
			final ThreadPool pool = new ThreadPool(DynamicThreadPoolConfigFactory.create(250, 2, 1));
			
			threadList = new ArrayList();
			
			for(int i = 0; i < 200; i++) {
				// The anonymous task needs a final copy of the loop index.
				final int j = i; 
				
				if (i < 20) {
					
					threadList.add(pool.addTask(
						new Task() {
							public Object runTask() throws SsaException {
								System.out.println("I am here: " + j);
								
								try {
									// nextInt() % 4 is -3..3, so the sleep is 0 to 20000 ms; for
									// example, -3 gives abs(-2 * 5000) = 10000 ms.
									Thread.sleep(Math.abs((rand.nextInt() % 4 + 1) * 5000));
								} 
								catch (Exception x) {}
								
								return "Martha = " + j;
							}	
					}));	
					System.out.println("threadList = " + threadList.size());
				}

				// Pauses 100 to 400 ms on every iteration, including those past the first twenty.
				Thread.sleep((Math.abs(rand.nextInt() % 4) + 1) * 100);
			}
		
			System.out.println("threadList = " + threadList.size());
			
			// Waits up to 20000 ms per runner, in turn; if any runner fails, the last failure is
			// thrown only after every runner has been tried.
			ArrayList list = pool.waitForRunnerList(threadList, 20000);
			
			System.out.println("list size = " + list.size());

			for (Iterator iter = list.iterator(); iter.hasNext(); ) {
				System.out.println("here....");
				System.out.println("iter = " + iter.next().toString());
			}

			System.out.println("number of requests = " + pool.pool.getNumRequests());
			System.out.println("Number of running threads = " + pool.pool.getNumRunningThreads());
			
			pool.pool.destroy();
			
			Thread.sleep(20000);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}

	}

}
