package com.cydelin.orjsonserializer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation allows you to explicitly define the json representation of a field.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonFieldSpec {
	/**
	 * When value is omitted, the literal text "null" becomes the json key.
	 */
	public String value() default "null";
}
