/*
 * Holds distinct Delegate callbacks in registration order and passes the same value to each one,
 * in order, on broadcast.
 */
package com.cydelin.applicationbase.broadcast;

import java.util.ArrayList;

public class DelegateBroadcaster<T> {

    protected final ArrayList<Delegate<T>> listeners = new ArrayList<Delegate<T>>();

    /**
     * Refuses a delegate equal to one already held and returns false.
     */
    public boolean register(Delegate<T> listener){
        if (listeners.contains(listener)){
            return false;
        }

        return listeners.add(listener);
    }

    public boolean unregister(Delegate<T> listener){
        return listeners.remove(listener);
    }

    public void broadcast(T t) {

        for (Delegate<T> l : listeners)
            l.invoke(t);
    }
}
