/*
 * Annotation kept at runtime so reflection can read its format string, which defaults to "%s".
 */
package com.obtarex;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SummaryField {

	String format() default "%s";
}
