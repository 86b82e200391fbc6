package com.cydelin.applicationbase.utils;

public class Semaphore {

	private final Object lock = new Object();
	/**
	 * A negative value means -value threads are waiting; count() returns that number.
	 */
	private int value;
	/**
	 * Signals given to waiting threads and not yet taken by one.
	 */
	private int wakeups;

	public Semaphore(int init) {
		value = init;
	}

	/*
	 * Decrements the semaphore and causes the thread to wait if it became negative.
	 * Otherwise returns.
	 */
	public void await() {
		synchronized (lock) {
			// wait() loops until a signal left a wakeup, so a spurious wakeup does not let the
			// thread through; an interrupt still does.
			if (--value < 0) {
				System.out.println(Thread.currentThread().getName() + " is Going to sleep for a while.");
				try {
					do {
						lock.wait();
					} while (wakeups == 0);
					wakeups--;
				} catch (InterruptedException e) {
					System.out.println("Semaphored Thread was interrupted.");
					e.printStackTrace();
				}
				System.out.println("Wakey wakey " + Thread.currentThread().getName() + " rise and shine!");
			}
		}
	}

	/**
	 * Changes the count without waking or blocking anyone.
	 */
	public void increment() {
		synchronized (lock) {
			value++;
		}
	}

	public void decrement() {
		synchronized (lock) {
			value--;
		}
	}

	/*
	 * Increments the semaphore and wakes a waiting thread
	 */
	public void signal() {
		synchronized (lock) {
			// Notifies only if the increment leaves value at 0 or below, i.e. someone was waiting: -2
			// -> -1 wakes one thread.
			if (++value <= 0) {
				wakeups++;
				lock.notify();
			}
		}
	}
	
	public void signal(int n){
		for(int i=0; i<n ; i++)
			signal();
	}

	public int count() {
		synchronized (lock){
			return -value;
		}
	}

	public void release() {
		synchronized (lock) {
			// Signals until no waiters remain; signal re-acquires the same lock reentrantly.
			while(value<0){
				signal();
			}
		}
	}

	public Object getLock() {
		return lock;
	}

}
