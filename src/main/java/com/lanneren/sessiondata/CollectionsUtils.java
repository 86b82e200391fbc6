/*
 * Checks whether a list is in non-descending order.
 */
package com.lanneren.sessiondata;

import java.util.List;

public class CollectionsUtils
{
	/**
	 * True when no item is greater than the one after it; equal neighbours count as sorted.
	 */
	public static <T extends Comparable<? super T>> boolean isSorted(List<T> list)
	{
		// Empty and one-item lists return true because the loop never runs.
		for (int i = 1; i < list.size(); i++)
			if (list.get(i - 1).compareTo(list.get(i)) > 0)
				return false;
		return true;
	}
}
