package com.pelnotia.lorrizo.orjsonserializer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

//put this on a public getter method (name starting with "get") to serialize its return value as a JSON field
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonDynamic {

}
