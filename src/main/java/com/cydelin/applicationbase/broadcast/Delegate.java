/*
 * Single-method callback that takes one value and returns nothing.
 */
package com.cydelin.applicationbase.broadcast;

public interface Delegate<T> {
    public void invoke(T t);
}
