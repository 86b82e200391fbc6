package com.cydelin.applicationbase.utils;

/**
 * User defined Method Object
 *
 * @param <ReturnType>
 *            - the return type
 * @param <ParamType>
 *            - the param type
 */
public interface Func<ReturnType, ParamType> {
	/**
	 * A single-argument function that takes a ParamType and returns a ReturnType.
	 */
	public ReturnType invoke(ParamType param);
}
