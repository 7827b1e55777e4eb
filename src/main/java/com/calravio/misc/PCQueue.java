/*
 * Blocking producer-consumer queue built on a LinkedList guarded by a mutex. semaphore counts
 * items ready to dequeue and starts at 0; checkSemaphore counts free slots and starts at size,
 * which defaults to Integer.MAX_VALUE. enqueue waits for a slot, appends under the mutex and
 * signals an item; dequeue waits for an item, removes the head and signals a slot. destroy sets a
 * flag and floods both semaphores with signals, so blocked callers wake, see the flag and throw
 * InvalidStateException.
 */
package com.calravio.misc;

import com.calravio.SsaException;
import com.calravio.base.Mutex;
import com.calravio.base.Semaphore;
import com.calravio.resource.InvalidStateException;
import com.calravio.resource.MResourceState;
import com.calravio.resource.TimeoutException;

import java.util.LinkedList;

import org.apache.log4j.Logger;

public class PCQueue
{
	public PCQueue(String name)
	{
		this.name = name;
		// init reads size and timeout, so it must run after they are assigned; any field a
		// constructor leaves unset keeps its declared initializer.
		this.init();
	}
	public PCQueue(String name, int size)
	{
		this.name = name;
		this.size = size;
		this.init();
	}
	public PCQueue(String name, int size, int timeout)
	{
		this.name = name;
		this.size = size;
		this.timeout = timeout;
		this.init();
	}
	public boolean isDestroyed()
	{
		return this.destroyed;
	}
	/**
	 * Unlike size and isFull, this still answers after destroy because it does not check the flag.
	 */
	public boolean isEmpty()
		throws SsaException
	{
		if (!this.mutex.lock()) {
			throw new TimeoutException(this.mutex.getName());
		}
		int s = this.queue.size();
		this.mutex.unlock();
		return s == 0;
	}
	public boolean isFull()
		throws SsaException
	{
		if (this.destroyed) {
			throw new InvalidStateException(this.name, "isFull", MResourceState.DESTROYED);
		}
		if (!this.mutex.lock()) {
			throw new TimeoutException(this.mutex.getName());
		}
		int s = this.queue.size();
		this.mutex.unlock();
		return s == this.size;
	}
	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
		// Only the consumer-side semaphore gets the new timeout; checkSemaphore keeps the 0 set in
		// init.
		this.semaphore.setTimeout(timeout);
	}
	public Object dequeue()
		throws SsaException
	{
		if (this.destroyed) {
			throw new InvalidStateException(this.name, "dequeue", MResourceState.DESTROYED);
		}
		if (!this.semaphore.sWait()) {
			throw new TimeoutException(this.semaphore.getName());
		}
		// Checked again after waking because destroy releases waiters by signalling, not by
		// supplying items.
		if (this.destroyed) {
			throw new InvalidStateException(this.name, "dequeue", MResourceState.DESTROYED);
		}
		if (!this.mutex.lock()) {
			throw new TimeoutException(this.mutex.getName());
		}
		Object object = null;
		// If the list is empty at this point, the call returns null rather than throwing.
		if (this.queue.size() > 0) {
			object = this.queue.removeFirst();
		}
		this.mutex.unlock();
		// Returns one slot to producers waiting in enqueue.
		this.checkSemaphore.sSignal();
		return object;
	}
	public void destroy()
	{
		log.info("[PCQueue.destroy] " + this.name + " destroying ...");
		this.destroyed = true;
		// 500 signals per semaphore wake up to that many blocked callers, and each of them then
		// hits the destroyed check.
		for (int i=0;i<500;++i) {
			semaphore.sSignal();
			checkSemaphore.sSignal();
		}
		log.info("[PCQueue.destroy] " + this.name + " destroyed");
	}
	public void enqueue(Object object)
		throws SsaException
	{
		if (this.destroyed) {
			throw new InvalidStateException(this.name, "enqueue", MResourceState.DESTROYED);
		}
		if (!this.checkSemaphore.sWait()) {
			throw new TimeoutException(this.semaphore.getName());
		}
		if (this.destroyed) {
			throw new InvalidStateException(this.name, "enqueue", MResourceState.DESTROYED);
		}
		if (!this.mutex.lock()) {
			throw new TimeoutException(this.mutex.getName());
		}
		this.queue.addLast(object);
		this.mutex.unlock();
		this.semaphore.sSignal();
	}
	public int size()
		throws SsaException
	{
		if (this.destroyed) {
			throw new InvalidStateException(this.name, "size", MResourceState.DESTROYED);
		}
		if (!this.mutex.lock()) {
			throw new TimeoutException(this.mutex.getName());
		}
		int queueSize = this.queue.size();
		this.mutex.unlock();
		return queueSize;
	}
	private void init()
	{
		this.queue	= new LinkedList();
		this.mutex	= new Mutex(this.name + " mutex");
		this.semaphore = new Semaphore(this.name + " semaphore", 0);
		this.semaphore.setTimeout(this.timeout);
		// Capacity gate: each enqueue takes one permit and each dequeue gives one back.
		this.checkSemaphore = new Semaphore(this.name + " check semaphore", this.size);
		this.checkSemaphore.setTimeout(0);
	}
    private static final Logger log = Logger.getLogger( PCQueue.class );
    protected LinkedList queue;
    protected String name;
    protected Semaphore semaphore;
    protected Semaphore checkSemaphore;
    protected Mutex mutex;
    protected int size = Integer.MAX_VALUE;
    /**
     * volatile so that threads released by destroy see the flag without taking the mutex.
     */
    protected volatile boolean destroyed = false;
    protected int timeout = 0;
}
