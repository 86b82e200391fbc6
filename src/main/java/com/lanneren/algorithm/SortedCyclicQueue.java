/*
 * Keeps the last capacity values in arrival order in a queue and the same values in a
 * SortedArrayList. get(i) therefore indexes by sorted position, while size stays within capacity.
 */
package com.lanneren.algorithm;

import java.util.LinkedList;
import java.util.Queue;

public class SortedCyclicQueue <T extends Comparable<T>> {
	
	private Queue<T> queue; 
	private SortedArrayList<T> sorted;
	private int capactiy;
	
	public SortedCyclicQueue(int capactiy) {
		queue = new LinkedList<T>();
		sorted = new SortedArrayList<T>();
		this.capactiy = capactiy;
	}
	
	
	/**
	 * Once full, the oldest value is dropped from both structures before the new one is inserted.
	 */
	public void enq(T t) {
		queue.offer(t);
		if (queue.size() > capactiy) {
			sorted.remove(queue.poll());
		}
		sorted.insertSorted(t);
	}
	
	public T get(int i) {
		return sorted.get(i);
	}

	public int size() {
		return queue.size();
	}
	
}
