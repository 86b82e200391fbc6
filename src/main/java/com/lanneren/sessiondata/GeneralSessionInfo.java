/*
 * Declares an empty class with no fields or methods.
 */
package com.lanneren.sessiondata;

public class GeneralSessionInfo {}
