package com.cydelin.orjsonserializer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation denotes that the {@linkplain JsonSerializer} should take get methods into account,
 * i.e. properties.
 * @see JsonIgnore
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonDynamic {}
