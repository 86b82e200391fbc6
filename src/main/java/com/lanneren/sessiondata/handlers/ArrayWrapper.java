/*
 * Declares an indexed array of T with bulk copies into a caller's primitive array, passed as
 * Object, and a release step.
 */
package com.lanneren.sessiondata.handlers;

import java.io.IOException;

public abstract class ArrayWrapper<T>{
	public abstract T get(int index);
	public abstract void set(int index,T val);
	public abstract void recycle() throws IOException;
	public abstract long length();
	public abstract void get(Object samples);
	public abstract void get(Object storage, int offset, int length);
}
