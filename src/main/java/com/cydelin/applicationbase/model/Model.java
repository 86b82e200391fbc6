package com.cydelin.applicationbase.model;

import com.cydelin.applicationbase.broadcast.Broadcaster;
import com.cydelin.applicationbase.utils.ReflectionUtils;

import java.lang.reflect.Field;

/**
 * The model class. provides basic functionality expected from a model class.
 * provides broadcasting & registering changes using ModelListener.
 *
 */
public abstract class Model implements IModel
{
    //an instance of the broadcaster
    private Broadcaster<IModel.ModelListener> dataChangeBroadcaster = new Broadcaster<IModel.ModelListener>();

    //in broadcasting mod (indicator for inifinite loops)
    private boolean broadCasting;

    public synchronized boolean registerModelChangedListener(ModelListener modelListener)
    {
        return dataChangeBroadcaster.register(modelListener);
    }

    public synchronized boolean unregisterModelChangedListener(ModelListener modelListener)
    {
        return dataChangeBroadcaster.unregister(modelListener);
    }
    
    /**
     * A listener that sets this model again while being notified re-enters here on the same
     * thread, because the lock is reentrant, and the flag turns that into an exception.
     */
    protected synchronized void broadcast(Model model)
    {
    	   if (broadCasting)
           {
               throw new RuntimeException("Inifinite loop detected");
           }
           broadCasting = true;
           // The string must match ModelListener's method name.
           dataChangeBroadcaster.broadcast("onModelChanged", model);
           broadCasting = false;
    }


    /**
     * wrapper for general objects
     *
     * @param fieldName fieldname to update (by name)
     * @param newer      new value of the field
     * @param older    current value of the field
     *
     * @return the changed boolean
     */
    protected synchronized boolean set(String fieldName, Object newer, Object older)
    {

        boolean changed = false;
        try
        {
            Field field = ReflectionUtils.getField(getClass(), fieldName);

            //figure wether changed ?
            if ((newer != older) && (((newer != null) && !newer.equals(older)) || ((older != null) && !older.equals(newer))))
            {
                changed = true;
            }
            // The field is written even when nothing changed, and before listeners run, so they
            // read the new value.
            field.setAccessible(true);
            field.set(this, newer);

            //broadcast
            if (changed)
            {
               broadcast(this);
            }
        }
        catch (Exception e)
        {
            // Any reflection failure is printed and reported as no change, and no broadcast
            // happens.
            e.printStackTrace();
            changed = false;
        }

        return changed;

    }

    /**
     * will be applied using the caller name (plus the removal of the set keyword in it).
     * notice that this method uses util functions from {@link ReflectionUtils}
     *
     * @param newer the new value
     * @param older the current value
     *
     * @return true iff changed
     */
    protected synchronized boolean set(Object newer, Object older)
    {
        // Depth 2 must be the setter that called this method, e.g. setCount; calling this through
        // another helper shifts the depth and picks the wrong name.
        String fieldName = Thread.currentThread().getStackTrace()[2].getMethodName();
        // setCount -> Count -> count, so the setter name after "set" must match the field name.
        fieldName = fieldName.replaceFirst("set", "");
        char first = fieldName.charAt(0);
        fieldName = fieldName.replaceFirst("" + first, "" + Character.toLowerCase(first));
        return set(fieldName, newer, older);
    }
}
