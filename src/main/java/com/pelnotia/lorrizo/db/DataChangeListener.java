/*
 * Generic callback contract for additions, removals and updates of items.
 */
package com.pelnotia.lorrizo.db;

public interface DataChangeListener<T>
{

	public void onAddition(T item);

	public void onRemoval(T item);

	public void onUpdate(T item, T newItemData);

}
