/*
 * Holds one boolean; set writes field b by reflection and notifies listeners only on a real
 * change.
 */
package com.cydelin.applicationbase.model;

/**
 * Single boolean value model
 *
 */
public class BooleanModel extends Model
{
    private boolean b;

    public synchronized void set(boolean value)
    {
        super.set("b", value, this.b);
    }

    public synchronized boolean get()
    {
        return b;
    }

}
