/*
 * Keeps a duplicate-free list of Delegates and passes one value to each of them in registration
 * order.
 */
package com.lanneren.broadcast;

import java.util.ArrayList;

public class DelegateBroadcaster<T> {
    protected final ArrayList<Delegate<T>> listeners = new ArrayList<Delegate<T>>();

    public boolean register(Delegate<T> listener)
    {
        // A delegate equal to one already registered is rejected with false.
        return !listeners.contains(listener) && listeners.add(listener);
    }

    public boolean unregister(Delegate<T> listener)
    {
        return listeners.remove(listener);
    }

    public void broadcast(T t) {
        for (Delegate<T> l : listeners) {
            l.invoke(t);
        }
    }
}
