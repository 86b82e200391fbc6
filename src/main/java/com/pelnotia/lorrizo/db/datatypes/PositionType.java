/*
 * Lists the four body positions that a PositionInfo can be tagged with.
 */
package com.pelnotia.lorrizo.db.datatypes;

public enum PositionType {Back,Front,Left,Right};
