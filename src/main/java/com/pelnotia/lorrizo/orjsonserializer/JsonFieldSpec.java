/*
 * Runtime-visible annotation whose value replaces the JSON key of a field or getter.
 */
package com.pelnotia.lorrizo.orjsonserializer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JsonFieldSpec {
	public String value() default "null";
}
