/*
 * Runtime-retained marker annotation with no members, readable through reflection.
 */
package com.cydelin.applicationbase.forms;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface FormField
{

}
