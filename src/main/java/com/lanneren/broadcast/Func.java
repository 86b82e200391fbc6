/*
 * Function from one parameter of type ParamType to ReturnType.
 */
package com.lanneren.broadcast;

public interface Func<ReturnType, ParamType> {
    ReturnType invoke(ParamType params);
}
