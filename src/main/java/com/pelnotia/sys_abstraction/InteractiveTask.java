/*
 * Action deferred until an event goes unconsumed; returning true requests a repaint.
 */
package com.pelnotia.sys_abstraction;

public interface InteractiveTask{
    public boolean doTask();
}
