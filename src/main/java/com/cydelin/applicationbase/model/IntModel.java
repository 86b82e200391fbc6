/*
 * Narrows ObjectModel to ints: set boxes the value, and get casts the stored object back to
 * Integer.
 */
package com.cydelin.applicationbase.model;

public class IntModel extends ObjectModel {
	

	public synchronized void set(int integer) {
		super.set(integer);
	}
	

	@Override
	public synchronized Integer get() {
		return (Integer)super.get();
	}

}
