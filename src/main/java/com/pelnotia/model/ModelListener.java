/*
 * Callbacks a Model fires on every set and on value changes.
 */
package com.pelnotia.model;

public interface ModelListener<T> {
	public void onModelChanged(T oldState, T newState);
	public void onModelSet(T oldState, T newState);
}
