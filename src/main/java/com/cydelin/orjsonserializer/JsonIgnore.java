package com.cydelin.orjsonserializer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation used for non-json fields (imitates transient in json context, except it doesn't interfere with java serialization methods).
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonIgnore {
	/**
	 * Only the presence of this annotation is checked; value is never read.
	 */
	public String value() default "jsonIgnore";
}
