/*
 * Keeps elements in order by inserting each one at the position a binary search finds.
 */
package com.lanneren.algorithm;

import java.util.ArrayList;
import java.util.Collections;

/**
 * ArrayList kept in ascending order when filled through insertSorted.
 */
public class SortedArrayList<T extends Comparable<T>> extends ArrayList<T> {

	public void insertSorted(T t) {
		int index = Collections.binarySearch(this, t);
		// On a miss binarySearch returns -(insertion point)-1, so -3 gives 2; an equal element is
		// placed at the found index.
		add(index < 0 ? -index - 1 : index, t);
	}

}
