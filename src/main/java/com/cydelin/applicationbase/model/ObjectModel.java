/*
 * Holds one object, notifies listeners on each change, and keeps a sticky hasChanged flag that
 * only setChanged clears.
 */
package com.cydelin.applicationbase.model;

/**
 * Basic model for a single object
 *
 *
 */
public class ObjectModel extends Model
{
    private Object object;

    /**
     * Starts true, so a fresh model reads as changed.
     */
    private boolean hasChanged = true;

    public synchronized void set(Object object)
    {
    	
        hasChanged |= set("object", object, this.object);
    }

    public synchronized Object get()
    {
        return object;
    }

    public synchronized boolean hasChanged()
    {
        return hasChanged;
    }

    public void setChanged(boolean hasChanged)
    {
        this.hasChanged = hasChanged;
    }

}
