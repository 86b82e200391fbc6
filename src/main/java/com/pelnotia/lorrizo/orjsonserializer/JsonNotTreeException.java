/*
 * Checked exception thrown when serialization meets an object already on its current path.
 */
package com.pelnotia.lorrizo.orjsonserializer;

public class JsonNotTreeException extends Exception {

}
