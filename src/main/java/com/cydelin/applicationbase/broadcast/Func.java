/*
 * Single-method callback mapping one parameter to a return value.
 */
package com.cydelin.applicationbase.broadcast;

public interface Func<ReturnType, ParamType> {
    public ReturnType invoke(ParamType t);
}
