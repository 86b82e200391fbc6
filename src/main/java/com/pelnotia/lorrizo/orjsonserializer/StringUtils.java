/*
 * Thin wrapper over json-simple's JSONValue.escape; the result has no surrounding quotes.
 */
package com.pelnotia.lorrizo.orjsonserializer;

import org.json.simple.JSONValue;

public class StringUtils {

	/**
	 * Escapes the text for a JSON string (quotes, backslashes, control characters).
	 */
	public static String escapeString(String s) {
		return JSONValue.escape(s);
	}
}
