/*
 * Checked exception declared throughout the serializer's write methods.
 */
package com.pelnotia.lorrizo.orjsonserializer;

public class JsonTypeException extends Exception {

}
