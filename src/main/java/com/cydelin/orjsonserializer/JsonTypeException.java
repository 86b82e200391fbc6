/*
 * Declares a memberless checked exception that the serializer's public serialize method declares.
 */
package com.cydelin.orjsonserializer;

public class JsonTypeException extends Exception {

}
