/*
 * Holds a single constant, the target name string.
 */
package com.obtarex;

public class Target {

    public static final String target_name = "ROCK";

}
