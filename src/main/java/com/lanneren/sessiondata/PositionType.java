/*
 * The four body positions for which per-position statistics are kept.
 */
package com.lanneren.sessiondata;

public enum PositionType
{
    Back, Front, Left, Right
}
