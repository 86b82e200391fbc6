package com.cydelin.orjsonserializer;

/**
 * An exception that's used when an object that cannot be serialized to a json tree structure is encountered.
 *
 */
public class JsonNotTreeException extends Exception {

}
