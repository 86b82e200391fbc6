/*
 * Fans a call out to every registered listener, either through a Delegate that receives each
 * listener or by looking up a method by name on each listener's runtime class and invoking it
 * reflectively. Both broadcast paths walk the same list in registration order, and register and
 * unregister change that list.
 */
package com.lanneren.broadcast;

import com.cydelin.applicationbase.utils.ReflectionUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class Broadcaster<ListenerType> {
    protected final ArrayList<ListenerType> listeners = new ArrayList<ListenerType>();

    public boolean register(ListenerType listener)
    {
        // contains runs before add, so an object equal to one already registered is rejected with
        // false; otherwise ArrayList.add returns true.
        return !listeners.contains(listener) && listeners.add(listener);
    }

    public boolean unregister(ListenerType listener)
    {
        return listeners.remove(listener);
    }

    /**
     * Listeners must not register or unregister from inside invokeIt, because changing the
     * ArrayList while the loop iterates it throws ConcurrentModificationException.
     */
    public void broadcast(Delegate<ListenerType> invokeIt) {
        for (ListenerType l : listeners) {
            invokeIt.invoke(l);
        }
    }

    public void broadcast(String methodName, Object... params) {
        if (listeners.size() > 0) {
            Method declaredMethod;
            Class<?> listenerTypeClass;
            for (Object l : listeners) {
                // Any failure, whether the method is missing or the invoked method throws,
                // surfaces as IllegalArgumentException "couldnt invoke method!", and listeners
                // after the failing one are not called.
                try {
                    listenerTypeClass = l.getClass();
                    declaredMethod = ReflectionUtils.getMethod(listenerTypeClass, methodName);
                    if (declaredMethod == null) {
                        throw new IllegalArgumentException("method doesnt exists!");
                    }
                    declaredMethod.setAccessible(true);
                    declaredMethod.invoke(l, params);
                } catch (Exception e) {
                    throw new IllegalArgumentException("couldnt invoke method!", e);
                }
            }
        }
    }
}
