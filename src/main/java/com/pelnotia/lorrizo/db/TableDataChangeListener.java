package com.pelnotia.lorrizo.db;

/**
 * @see DataChangeListener Listens for changes that add/remove items from Table
 * of a generic type extends {@link TableItem}
 * 
 *
 * @param <T>
 */

public interface TableDataChangeListener<T extends TableItem>
{
	
	public void onAddition(Table<T> table, T item);
	
	public void onRemoval(Table<T> table, T item);
	
	/**
	 * Receives the replaced item and its replacement, after the replacement is initialised.
	 */
	public void onUpdate(Table<T> table, T item, T newItemData);

}
