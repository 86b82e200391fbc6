/*
 * Keeps listeners in registration order with no duplicates and calls each one in turn, either
 * through a Delegate callback or by looking up a method by name with reflection. Both broadcast
 * forms walk the same list that register and unregister edit.
 */
package com.cydelin.applicationbase.broadcast;

import com.cydelin.applicationbase.utils.ReflectionUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class Broadcaster<ListenerType> {

    protected final ArrayList<ListenerType> listeners = new ArrayList<ListenerType>();

    /**
     * Duplicates are judged by equals, so a second equal listener is refused and false is
     * returned.
     */
    public boolean register(ListenerType listener){
        if (listeners.contains(listener)){
            return false;
        }

        return listeners.add(listener);
    }

    public boolean unregister(ListenerType listener){
        return listeners.remove(listener);
    }

    public void broadcast(Delegate<ListenerType> invokeIt) {

        // A callback that registers or unregisters during this loop changes the list
        // mid-iteration, which makes the ArrayList iterator throw.
        for (ListenerType l : listeners)
            invokeIt.invoke(l);

    }

    /**
     * The method is looked up once on the first listener's class, so every listener needs that
     * method. An empty list does nothing. The first failing call stops the rest.
     */
    public void broadcast(String methodName, Object... params) {
        if (listeners.size() > 0) {
            Class<? extends Object> type = listeners.get(0).getClass();
            Method m = ReflectionUtils.getMethod(type, methodName);
            if (m == null)
                throw new IllegalArgumentException("method doesnt exists!");
            for (ListenerType l : listeners) {
                try {
                    m.setAccessible(true);
                    m.invoke(l, params);
                } catch (Exception e) {
                    throw new IllegalArgumentException("couldnt invoke method!", e);
                }
            }
        }
    }
}
