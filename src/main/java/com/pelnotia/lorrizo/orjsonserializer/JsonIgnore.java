package com.pelnotia.lorrizo.orjsonserializer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

//put this on top of a field declaration to prevent it from being serialized
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonIgnore {
	/**
	 * The value is never read. Only the annotation's presence counts, and only when serializing.
	 */
	public String value() default "jsonIgnore";
}
