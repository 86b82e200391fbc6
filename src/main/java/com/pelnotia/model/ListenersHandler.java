/*
 * Keeps an ordered list of listeners, each optionally also reachable by a key, and lets callers
 * iterate over it; Model uses it to hold its ModelListener instances.
 */
package com.pelnotia.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ListenersHandler<T> implements Iterable<T> {
	private HashMap<Object, T> listenersByKeys;
	private final ArrayList<T> listeners = new ArrayList<T>(5);
	
    public boolean register(T l) {
    	return l != null && !listeners.contains(l) ? listeners.add(l) : false;
    }
    
    public void unregister(ModelListener<T>l) {
    	listeners.remove(l);
    }
    
    /**
     * Rejects a key that is an instance of the listener's own class, because unregister(Object)
     * would treat such a key as a listener; unlike register(T), duplicates are not checked.
     */
    public boolean register(Object key, T l) {
    	if (l.getClass().isInstance(key)) {
    		throw new IllegalArgumentException("ambigious operation");
    	}
    	if (listenersByKeys == null) {
    		listenersByKeys = new HashMap<Object, T>(5);
    	}
    	listenersByKeys.put(key, l);
    	return listeners.add(l);
    }
    
    public void unregister(Object key) {
    	if (!listeners.remove(key) && listenersByKeys != null) {
    		// If the key is not itself a registered listener,
    		// unregister the listener mapped by the key.
    		listeners.remove(listenersByKeys.get(key));
    	}
    }
    
	@Override
	public Iterator<T> iterator() {
		return listeners.iterator();
	}
	
	public int size() {
		return listeners.size();
	}
}
