/*
 * Checked exception for adding a duplicate to a table. The message ends with the existing item's
 * toString, so that item must not be null.
 */
package com.pelnotia.lorrizo.db;

public class ItemAlreadyExistsException extends Exception
{

	private Object item;

	public ItemAlreadyExistsException(String mssg, Object existingItem)
	{
		super(mssg + existingItem.toString());
		item = existingItem;
	}
	
	public Object getExistingItem(){
		return item;
	}
}
