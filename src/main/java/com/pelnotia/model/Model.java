/*
 * Holds one value and notifies registered listeners: onModelSet fires on every set, and
 * onModelChanged fires only when the value differs by equals.
 */
package com.pelnotia.model;

public class Model<T> {
	private T state;
	ListenersHandler<ModelListener<T>> modelListeners = new ListenersHandler<ModelListener<T>>();


	public T get() {
		return state;
	}

	public void set(T newState) {
		T oldState = state;
		// Assigned before notifying so that listeners calling get() see the new value.
		state = newState; // This has to be first!
		for (ModelListener<T> l : modelListeners) {
			l.onModelSet(oldState, newState);
		}
		// Null to null counts as unchanged; a non-null value replaced by null counts as changed,
		// since equals(null) is false.
		if ((oldState == null && newState != null) || (oldState != null && !oldState.equals(newState))) {
			for (ModelListener<T> l : modelListeners) {
				l.onModelChanged(oldState, newState);
			}
		}		
	}

	public boolean register(ModelListener<T> l) {
		return register(l, true);
	}
	
	public void unregister(ModelListener<T> l) {
		// The Object overload removes l itself when it is registered, and otherwise removes the
		// listener mapped to it as a key.
		modelListeners.unregister((Object) l);
	}
	
	public boolean register(ModelListener<T> l, boolean broadcastNow) {
		if (broadcastNow) {
			// Notify as if both set and changed as occured
			l.onModelSet(null, state);
			l.onModelChanged(null, state);
		}
		return modelListeners.register(l);
	}
	
	public boolean register(Object key, ModelListener<T> l) {
		return register(key, l, true);
	}
	
	public boolean register(Object key, ModelListener<T> l, boolean broadcastNow) {
		if (broadcastNow) {
			// Notify as if both set and changed as occured
			l.onModelSet(null, state);
			l.onModelChanged(null, state);
		}
		return modelListeners.register(key, l);
	}
	
	
	public void unregister(Object key) {
		modelListeners.unregister(key);
	}
}
