/*
 * Table that keeps its items ordered by TableItem.compareTo, which compares IDs. INC sorts
 * ascending and any other direction sorts descending. add and update clear the sorted flag, and
 * the next get or getAll sorts the backing list in place. doProgress sorts straight after loading.
 */
package com.pelnotia.lorrizo.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortedTable<T extends TableItem> extends Table<T>
{

	public static final int INC = 0;
	public static final int DEC = 1;

	private boolean sorted = false;

	private final int sortingDirect;

	public SortedTable(Class<T> creator, String tableRelativePath, int sortingDirection)
	{
		super(creator, tableRelativePath);

		sortingDirect = sortingDirection;
	}

	@Override
	public T get(int index)
	{
		checkSorted();

		return super.get(index);
	}

	@Override
	public ArrayList<T> getAll()
	{
		checkSorted();

		return super.getAll();
	}

	private void checkSorted()
	{
		if (!sorted)
		{

			Collections.sort(items, new Comparator<T>()
			{
				@Override
				public int compare(T lhs, T rhs)
				{
					// Swapping the operands reverses the order, so any value other than INC, not
					// only DEC, gives descending order.
					return sortingDirect == INC ?
              		  	lhs.compareTo(rhs) : rhs.compareTo(lhs);
				}
			});
			sorted =true;
		}
	}

	@Override
	public ArrayList<T> getAll(boolean copy)
	{
		checkSorted();
		// getAll(false) returns the sorted backing list itself.
		return super.getAll(copy);
	}

	@Override
	public void add(T t) throws ItemAlreadyExistsException
	{
		super.add(t);

		// Removing an entry from a sorted list keeps it sorted, so only add and update clear the
		// flag.
		sorted = false;
	}

	@Override
	public void update(T itemToUpdate, T newItemData)
	{
		super.update(itemToUpdate, newItemData);

		sorted = false;
	}

	@Override
	public Object doProgress()
	{
		Object ret = super.doProgress();
		Collections.sort(items, new Comparator<T>()
		{
			@Override
			public int compare(T lhs, T rhs)
			{
				return sortingDirect == INC ?
              		  	lhs.compareTo(rhs) : rhs.compareTo(lhs);
			}
		});
		sorted = true;

		return ret;
 	}


}
