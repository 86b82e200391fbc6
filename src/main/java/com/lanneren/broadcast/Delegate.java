/*
 * Callback that receives one item of type T and returns nothing.
 */
package com.lanneren.broadcast;

public interface Delegate<T> {
    void invoke(T item);
}
