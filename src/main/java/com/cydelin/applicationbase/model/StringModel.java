package com.cydelin.applicationbase.model;

/**
 * contans a string value
 * 
 */
public class StringModel extends ObjectModel
{

    /** sets the string. */
    public synchronized void set(String string)
    {
        super.set(string);
    }

    /* (non-Javadoc)
     * @see com.cydelin.applicationbase.model.ObjectModel#get()
     */
    @Override
    public synchronized String get()
    {
        // Throws ClassCastException if the inherited set(Object) stored something other than a
        // String.
        return (String) super.get();
    }

}
