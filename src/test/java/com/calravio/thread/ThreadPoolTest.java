/*
 * Tests the package's thread pools, its thread runner, and the queue, semaphore and mutex they
 * build on, using real threads and wall-clock timing. GateFactory makes agents that count
 * themselves in on a shared semaphore and then block on one shared latch. A test can therefore
 * hold a known number of threads busy, check the pool's counters, and then release them all at
 * once. Small helpers build sleeping or failing tasks, poll requests until they finish, run a call
 * on a background thread, and assert that a call throws InvalidStateException.
 */
package com.calravio.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calravio.SsaAccessBase;
import com.calravio.SsaAccessImpl;
import com.calravio.SsaException;
import com.calravio.base.Mutex;
import com.calravio.base.Semaphore;
import com.calravio.misc.PCQueue;
import com.calravio.resource.InvalidStateException;
import com.calravio.resource.TimeoutException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadPoolTest {

	/** Agents that block in processPCRequest until the gate opens. */
	private static class GateFactory implements PCThreadAgentFactory {
		/**
		 * A single count, so one countDown releases every agent blocked now and every agent that
		 * arrives later.
		 */
		final CountDownLatch gate = new CountDownLatch(1);
		/**
		 * Starts with no permits and gains one each time an agent begins a request, so a test can
		 * wait until a given number of agents are busy.
		 */
		final java.util.concurrent.Semaphore started = new java.util.concurrent.Semaphore(0);
		/**
		 * Gives each agent a distinct name: gate-0, gate-1 and so on.
		 */
		int agents = 0;

		public PCThreadAgent createPCThreadAgent() {
			final String name = "gate-" + agents++;
			return new PCThreadAgent() {
				public String getName() { return name; }
				public void processPCRequest(PCRequest request) {
					started.release();
					try {
						gate.await();
					} catch (InterruptedException x) {
						// An interrupt ends the request early, without waiting for the gate to
						// open.
						return;
					}
				}
			};
		}
	}

	/**
	 * The task sleeps `sleep` ms, then throws an SsaException carrying `error` if it is non-null
	 * and otherwise returns `result`. An interrupt only cuts the sleep short.
	 */
	private static Task task(final Object result, final long sleep, final String error) {
		return new Task() {
			public Object runTask() throws SsaException {
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException x) {
				}
				if (error != null) {
					throw new SsaException(error);
				}
				return result;
			}
		};
	}

	/**
	 * Polls each request up to 100 times, 20 ms apart, so each request gets about 2 s of its own
	 * before the assertion fails.
	 */
	private static void awaitFinished(PCRequest[] requests) throws InterruptedException {
		for (int i = 0; i < requests.length; i++) {
			for (int w = 0; w < 100 && !requests[i].isFinished(); w++) {
				Thread.sleep(20);
			}
			assertTrue("request " + i + " finished", requests[i].isFinished());
		}
	}

	private interface Call { void call() throws Exception; }

	/**
	 * Passes only on InvalidStateException. A normal return fails the test, and any other
	 * exception propagates and fails it too.
	 */
	private static void expectInvalidState(Call call) throws Exception {
		try {
			call.call();
			fail("expected InvalidStateException");
		} catch (InvalidStateException e) {
		}
	}

	/** Runs the call on a daemon thread, keeping the exception that ends it. */
	private static Thread start(final Call call, final Exception[] ended) {
		// ended[0] stays null if the call returns normally. The daemon flag keeps a thread stuck
		// inside the call from holding the JVM open.
		Thread thread = new Thread() {
			public void run() {
				try {
					call.call();
				} catch (Exception e) {
					ended[0] = e;
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	@Test
	public void moduleThreadPoolRunsTasks() throws Exception {
		ThreadPool pool = SsaAccessImpl.inst().getThreadPool("pool");
		assertSame(pool, SsaAccessBase.getModule("Other").getThreadPool("pool"));

		ArrayList runners = new ArrayList();
		long start = System.currentTimeMillis();
		// Three 300 ms tasks would take about 900 ms one after another, so finishing under 800 ms
		// shows they ran concurrently. The results come back in list order.
		for (int i = 0; i < 3; i++) {
			runners.add(pool.addTask(task("r" + i, 300, null)));
		}
		assertEquals(Arrays.asList("r0", "r1", "r2"), pool.waitForRunnerList(runners, 2000));
		assertTrue("tasks ran at once", System.currentTimeMillis() - start < 800);

		ArrayList failing = new ArrayList();
		failing.add(pool.addTask(task("ok", 0, null)));
		// The second task throws, and waitForRunnerList rethrows with that task's message.
		failing.add(pool.addTask(task(null, 0, "task failed")));
		try {
			pool.waitForRunnerList(failing, 2000);
			fail("expected SsaException");
		} catch (SsaException e) {
			assertEquals("task failed", e.getMessage());
		}

		ArrayList slow = new ArrayList();
		// A 1000 ms task waited on for only 50 ms must produce the timeout message.
		slow.add(pool.addTask(task("late", 1000, null)));
		try {
			pool.waitForRunnerList(slow, 50);
			fail("expected timeout");
		} catch (SsaException e) {
			assertEquals("Timeout waiting for result", e.getMessage());
		}
	}

	@Test
	public void dynamicThreadPoolGrowsShrinksAndDestroys() throws Exception {
		// With this configuration the assertions below expect at most two threads, one queued
		// request, and shrinking back to one thread.
		DynamicThreadPoolConfig config = DynamicThreadPoolConfigFactory.create(2, 1, 1);
		config.setMinSize(1);
		config.setPoolTimer(1);
		config.setThreadWaiting(1);
		config.setMaxPoolDestroy(1);
		GateFactory factory = new GateFactory();
		final DynamicThreadPool pool = new DynamicThreadPool(factory, config);

		PCRequest[] requests = {new PCRequestImpl("a"), new PCRequestImpl("b"), new PCRequestImpl("c")};
		// Each add waits for a started permit before the next add, so the second request arrives
		// while the first thread is blocked and forces a second thread.
		pool.addRequest(requests[0]);
		assertTrue(factory.started.tryAcquire(2, TimeUnit.SECONDS));
		pool.addRequest(requests[1]);
		assertTrue(factory.started.tryAcquire(2, TimeUnit.SECONDS));
		// Both threads are busy, so "c" stays queued, and the fourth request is rejected as full.
		pool.addRequest(requests[2]);
		assertEquals(2, pool.getNumThreads());
		assertEquals(2, pool.getNumRunningThreads());
		assertEquals(1, pool.getNumRequests());
		try {
			pool.addRequest(new PCRequestImpl("d"));
			fail("expected a full pool");
		} catch (SsaException e) {
			assertTrue(e.getMessage().endsWith("is full!"));
		}

		// Once the gate opens, both agents finish, and the queued "c" then passes straight
		// through.
		factory.gate.countDown();
		awaitFinished(requests);
		assertEquals(0, pool.getNumRequests());
		// Waits up to 50 × 100 ms = 5 s for the idle thread to be removed.
		for (int w = 0; w < 50 && pool.getNumThreads() > 1; w++) {
			Thread.sleep(100);
		}
		assertEquals(1, pool.getNumThreads());

		pool.destroy();
		assertTrue(pool.isDestroyed());
		// No join happens here, so this asserts that destroy itself waits for its threads to end.
		for (Iterator iter = pool.threadList.iterator(); iter.hasNext(); ) {
			assertFalse("threads end within destroy", ((Thread) iter.next()).isAlive());
		}
		expectInvalidState(new Call() { public void call() throws Exception { pool.getNumThreads(); } });
		expectInvalidState(new Call() { public void call() throws Exception { pool.getNumRunningThreads(); } });
		expectInvalidState(new Call() { public void call() throws Exception { pool.getNumRequests(); } });
		expectInvalidState(new Call() { public void call() throws Exception { pool.addRequest(new PCRequestImpl("e")); } });
		expectInvalidState(new Call() { public void call() throws Exception { pool.destroy(); } });
	}

	@Test
	public void agentPoolProcessesRequests() throws Exception {
		GateFactory factory = new GateFactory();
		// A fixed pool of two agents.
		final PCThreadAgentPool pool = new PCThreadAgentPool(factory, 2);
		PCRequest[] requests = {new PCRequestImpl("a"), new PCRequestImpl("b")};
		pool.addRequest(requests[0]);
		pool.addRequest(requests[1]);
		// Takes both permits in one call, so it returns true only after both agents have started.
		assertTrue(factory.started.tryAcquire(2, 2, TimeUnit.SECONDS));
		assertEquals(2, pool.size());
		assertEquals(2, pool.countRunningThread());

		factory.gate.countDown();
		awaitFinished(requests);
		pool.destroy();
		// Unlike the dynamic pool test, this one joins each thread before checking that it has
		// ended.
		for (Iterator iter = pool.list.iterator(); iter.hasNext(); ) {
			Thread thread = (Thread) iter.next();
			thread.join(2000);
			assertFalse(thread.isAlive());
		}
		expectInvalidState(new Call() { public void call() throws Exception { pool.size(); } });
	}

	@Test
	public void threadRunnerReturnsResultOrError() throws Exception {
		ThreadRunner runner = ThreadRunnerFactory.create(new Runner() {
			public Object run() { return "done"; }
		});
		runner.go();
		assertEquals("done", runner.waitForResult(2000));

		final SsaException failure = new SsaException("runner failed");
		ThreadRunner failing = ThreadRunnerFactory.create(new Runner() {
			public Object run() throws SsaException { throw failure; }
		});
		failing.go();
		try {
			failing.waitForResult(2000);
			fail("expected SsaException");
		} catch (SsaException e) {
			// The exact object thrown by run is rethrown, not a wrapper.
			assertSame(failure, e);
		}

		try {
			// waitForResult without go() fails at once with the "not started" message.
			ThreadRunnerFactory.create(new Runner() {
				public Object run() { return null; }
			}).waitForResult(100);
			fail("expected SsaException");
		} catch (SsaException e) {
			assertEquals("ThreadRunner is not started yet", e.getMessage());
		}

		// A null runner is accepted by create and go, and the error only surfaces from
		// waitForResult.
		ThreadRunner empty = ThreadRunnerFactory.create(null);
		empty.go();
		try {
			empty.waitForResult(100);
			fail("expected SsaException");
		} catch (SsaException e) {
			assertEquals("Runner is null", e.getMessage());
		}
	}

	@Test
	public void queueSemaphoreAndMutexWaitAndTimeOut() throws Exception {
		// The assertions rely on this queue holding one item and on dequeue giving up after about
		// 300 ms.
		final PCQueue queue = new PCQueue("bounded", 1, 300);
		queue.enqueue("first");
		Thread producer = new Thread() {
			public void run() {
				try {
					queue.enqueue("second");
				} catch (SsaException e) {
				}
			}
		};
		producer.start();
		// The queue is full, so the producer must still be blocked. The dequeue then frees its
		// slot.
		producer.join(200);
		assertTrue("enqueue waits while full", producer.isAlive());
		assertEquals("first", queue.dequeue());
		producer.join(2000);
		assertFalse(producer.isAlive());
		assertEquals("second", queue.dequeue());

		// The queue is empty now, so dequeue waits out its timeout: a window of 290 to 500 ms
		// allows for scheduling delay.
		long start = System.currentTimeMillis();
		try {
			queue.dequeue();
			fail("expected TimeoutException");
		} catch (TimeoutException e) {
			long waited = System.currentTimeMillis() - start;
			assertTrue("waited " + waited, waited >= 290 && waited < 500);
		}
		queue.destroy();
		assertTrue(queue.isDestroyed());
		try {
			queue.enqueue("late");
			fail("expected InvalidStateException");
		} catch (InvalidStateException e) {
		}

		// destroy ends the producers waiting on a full queue and the consumers waiting on an empty one
		final PCQueue full = new PCQueue("full", 1), empty = new PCQueue("empty");
		// Fills the one-slot queue so that producer2 blocks in enqueue.
		full.enqueue("only");
		Exception[] producerEnded = new Exception[1], consumerEnded = new Exception[1];
		Thread producer2 = start(new Call() { public void call() throws Exception { full.enqueue("more"); } }, producerEnded);
		Thread consumer = start(new Call() { public void call() throws Exception { empty.dequeue(); } }, consumerEnded);
		// Gives both threads time to block before their queues are destroyed.
		Thread.sleep(200);
		full.destroy();
		empty.destroy();
		producer2.join(2000);
		consumer.join(2000);
		assertTrue(producerEnded[0] instanceof InvalidStateException);
		assertTrue(consumerEnded[0] instanceof InvalidStateException);

		// Nothing signals this semaphore, so sWait is expected to return false after about its 100
		// ms timeout.
		Semaphore semaphore = new Semaphore("empty");
		semaphore.setTimeout(100);
		start = System.currentTimeMillis();
		assertFalse(semaphore.sWait());
		long waited = System.currentTimeMillis() - start;
		assertTrue("waited " + waited, waited >= 95 && waited < 180);

		final Mutex mutex = new Mutex("lock");
		mutex.setTimeout(100);
		assertTrue(mutex.lock());
		// A second lock from the thread that already holds the mutex times out and returns false,
		// so the lock does not re-enter.
		assertFalse(mutex.lock());
		mutex.setTimeout(2000);
		final boolean[] locked = new boolean[1];
		Thread waiter = new Thread() {
			public void run() {
				locked[0] = mutex.lock();
			}
		};
		waiter.start();
		// The waiter blocks with a 2 s timeout, and unlocking after 100 ms lets it acquire the
		// mutex.
		Thread.sleep(100);
		mutex.unlock();
		waiter.join(2000);
		assertTrue(locked[0]);
	}
}
