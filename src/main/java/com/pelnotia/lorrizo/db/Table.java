/*
 * Disk-backed list of one TableItem subclass, with each item in a subfolder named by its ID under
 * the table path. The constructor lists existing subfolders. computeProgressEnd builds one item
 * per folder through a File constructor and counts the work, and doProgress then version-checks,
 * reads and initializes each item while reporting progress. add, remove and update keep the list,
 * the folders and the registered listeners in step, and equals (by ID) detects duplicates.
 */
package com.pelnotia.lorrizo.db;

import com.pelnotia.error_report.ErrorReport;
import com.pelnotia.progress.Progress;
import com.obtarex.ObtaRexApplication;
import com.lanneren.sessiondata.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Table<Item extends TableItem> extends Progress
{
    /**
     * Backing list; SortedTable reorders it in place.
     */
    protected ArrayList<Item> items;

	private String mTablePath;
	
	private final ArrayList<TableDataChangeListener<Item>> listeners;
  
	/**
	 * Cached result of computeProgressEnd. It stays -1 until the first call, which is also when
	 * items are loaded from disk.
	 */
	private long prgressLength = -1;
	
	/**
	 * The item class must have a public constructor taking a File, used when loading from disk.
	 */
	protected Class<Item> mCreator;
	
	private final FileTreeExplorer fileExplorer;
	private final ArrayList<File> mdirs;
	
	public Table(Class<Item> creator, String tableRelativePath)
	{
		items = new ArrayList<Item>();
		listeners = new ArrayList<TableDataChangeListener<Item>>();
		mCreator = creator;
		mTablePath = tableRelativePath;
		fileExplorer = new FileTreeExplorer(tableRelativePath);
		String path = fileExplorer.getCurrentPath();
		// Subfolders are listed once here, so folders created later are not loaded by
		// computeProgressEnd.
		mdirs = FileUtils.getSubFolders(new File(path));
	}


	public void add(Item item) throws ItemAlreadyExistsException
	{
		// A linear scan by equals rejects an item with the same ID before anything is written.
		Item existingItem = contains(item);
		if (existingItem != null)
		{
			throw new ItemAlreadyExistsException("Tried to add item that already exists!", existingItem);
		}

        // The item is written to disk before it joins the list; a write failure is only printed
        // and the add continues.
        internalAdd(item);

		items.add(item);
		// The table path plus the ID names the same folder that internalAdd wrote, e.g. table "/t"
		// and ID "7" give "/t/7".
		item.setDataDir(new File(getAbsolutePath(), item.getID().toString()));
		item.initSelf();
		informAddition(item);
    }

	public boolean remove(Item item)
	{
		boolean removed = false;

		// destroySelf runs before the membership check, so an item that is not in the table still
		// loses its meta file.
		item.destroySelf();

		if (items.remove(item))
		{
			// Listeners are told only when both the list removal and the disk removal succeed.
			if (internalRemove(item))
			{
				informRemoval(item);
				removed = true;
			}
		}


		return removed;

	}

	protected boolean internalRemove(Item item)
	{
		boolean removed = false;

		File f = fileExplorer.openFile(item.getID().toString());
		// File.delete fails on a folder that still holds files, and false is then returned.
		if (!f.exists())
			removed = true;
		else
			removed = f.delete();

		return removed;
	}
	protected void internalAdd(Item item)
	{
		//store on disk
        try
        {
        	File f = fileExplorer.openFile(item.getID().toString());
        	// mkdirs creates the item folder before writeSelf fills it.
        	f.mkdirs();
            item.writeSelf(f);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
	}

	public void update(Item itemToUpdate, Item newItemData)
	{
        internalRemove(itemToUpdate);
        internalAdd(newItemData);
        // indexOf matches by ID; for an absent item it gives -1 and set throws, after the disk
        // changes are already made.
        int index = items.indexOf(itemToUpdate);
		items.set(index, newItemData);

        newItemData.setContainingDir(new File(getAbsolutePath()));
        // The data dir is named from the old item's ID, while internalAdd wrote to the new item's
        // ID folder; the two match when the IDs are equal.
        newItemData.setDataDir(new File(getAbsolutePath(), itemToUpdate.getID().toString()));
        newItemData.initSelf();
		informUpdate(itemToUpdate, newItemData);
	}

	public int indexOf(Item item)
	{

		return items.indexOf(item);

	}

	public int size()
	{
		return items.size();
	}

	public ArrayList<Item> getAll()
	{

		return new ArrayList<Item>(items);
	}

	/**
	 *
	 * @param copy pass false if no change in data will be done
	 */
	public ArrayList<Item> getAll(boolean copy)
	{

		// Without a copy the caller gets the live list, so changes to it skip disk storage and
		// listeners.
		return copy ?  getAll() : items;

	}

	public Item get(int index)
	{
		return items.get(index);
	}

	public String getAbsolutePath()
	{ 
		return mTablePath;
	}
	
	public void swap(int i, int j)
	{
		// Out-of-range indices make this a no-op; the new order exists only in memory.
		if (i < items.size() && i >= 0 && j < items.size() && j >= 0)
		{
			Item tmp = items.get(i);
			items.set(i, items.get(j));
			items.set(j, tmp);
		}
	}

	public int clear()
	{

		int count = 0;
		while (items.size() > 0)
		{
			// Index 0 always leaves the list, even when disk removal fails, so the loop ends;
			// count holds only full successes.
			count += remove(items.get(0)) ? 1 : 0;
		}
		
		// Then deletes the table folder itself, which succeeds only if it is empty.
		fileExplorer.openFile().delete();
		
		return count;
	}
 
	public Item contains(Item i)
	{
		return get(i);
	}

	public void addTableDataChangeListener(TableDataChangeListener<Item> listener)
	{
		// Defaults to replaying existing items as additions to the new listener.
		addTableDataChangeListener(listener, true);
	}

	public void addTableDataChangeListener(TableDataChangeListener<Item> listener, boolean shouldInformExistingItems)
	{
		if (listener == null)
		{
			throw new NullPointerException();
		}
		else if (!listeners.contains(listener))
		{
			listeners.add(listener);


			if(shouldInformExistingItems) {
				for (Item t : items) {

					listener.onAddition(this, t);
				}
			}
		}
		else
		{
			// A duplicate listener is only logged; it is not added twice and gets no replay.
			System.out.println("Listener " + listener + "  tried to add it self more then once");
		}
	}

	public void removeTableDataChangeListener(TableDataChangeListener<Item> listener)
	{

		listeners.remove(listener);

	}

	protected void informAddition(Item item)
	{
		for (TableDataChangeListener<Item> listener : listeners)
		{

			listener.onAddition(this, item);
		}
	}

	private void informRemoval(Item item)
	{
		for (TableDataChangeListener<Item> listener : listeners)
		{

			listener.onRemoval(this, item);
		}
	}

	private void informUpdate(Item item, Item newItemData)
	{
		for (TableDataChangeListener<Item> listener : listeners)
		{

			listener.onUpdate(this, item, newItemData);
		}
	}


	/**
	 * Linear search by the items' equals, so obj may be another item or a String ID; returns the
	 * first match or null.
	 */
	public Item get(Object obj) {
		Item t = null;

		for (Item item : items) {

			if(item.equals(obj)) {
				t = item;
				break;
			}
		}

		return t;
	}

	@SuppressWarnings("unchecked")
	public Object doProgress()
	{
		// The first call to computeProgressEnd loads the items from disk, so it has to come before
		// the loop.
		fireEndComupted(computeProgressEnd());
		
		for (Item i : items)
		{
			// A missing or differing meta.dat version calls onVersionConflict, which in the base
			// class rewrites the meta file, before the data is read.
			if (i.hasVersionConflict())
			{
				i.onVersionConflict();
			}

			try
			{
				i.readSelf(i.getDataDir());
			}
			catch (Exception e)
			{
				// A failed read deletes the item's folder, but the item stays in the list and is
				// still initialized below.
				File f = i.getDataDir();
				FileUtils.clearFolder(f);
				f.delete();
				e.printStackTrace();
				ErrorReport.sendErrorReport(ObtaRexApplication.instance, e);
			}
			
			if( i instanceof ComplexTableItem)
			{
				
				ComplexTableItem<? extends TableItem> cti =  (ComplexTableItem<? extends TableItem>) i;
			
				// This table is passed as the progress listener, so nested progress is reported
				// through it.
				cti.doInitSelfProgress(this);
				
			}
			else
			{
				i.initSelf();
			}
			
			
			// One unit per item here plus the final unit below match the items.size() + 1 counted
			// in computeProgressEnd.
			fireUpdate(1);
		}
		
		fireUpdate(1);
		fireDone();
		
		return this;
			
	}

	@Override
    protected long computeProgressEnd()
	{
		if (prgressLength < 0)
		{
			long allItemsProgressEnd = 0;

			Item item;

			File d;
			ArrayList<File> dirs = new ArrayList<File>();
			for(File f : mdirs){
				dirs.add(f);
			}
			for (int i = 0; i < dirs.size(); i++)
			{
				d = dirs.get(i);
				try
				{

					// Each subfolder becomes an item through the item class's public File
					// constructor.
					item = mCreator.getConstructor(File.class).newInstance(d);

					if (item instanceof ComplexTableItem)
					{
						ComplexTableItem<? extends TableItem> cti = (ComplexTableItem<? extends TableItem>) item;
						// Nested items count their own table's work, and plain items count one
						// unit each. Example: two plain items and one nested item reporting 4 give
						// (1 + 1 + 4) + 3 + 1 = 10.
						allItemsProgressEnd += cti.computeInitSelfProgressEnd();
					}
					else
					{
						allItemsProgressEnd++;
					}
					items.add(item);
				}
				catch (Exception e)
				{
					// A folder that fails to load is cleared and deleted, and it is left out of
					// items and the count.
					FileUtils.clearFolder(d);
					d.delete();
					e.printStackTrace();
					ErrorReport.sendErrorReport(ObtaRexApplication.instance, e);
				}
			}
			// Cached, so later calls return the same value without rescanning.
			return (prgressLength = allItemsProgressEnd + items.size() + 1);
		}
		else
			return prgressLength;
    }


	/**
	 * The parameter shadows the field; add still stores into the table's own list, and duplicates
	 * are skipped silently.
	 */
	public void addAll(ArrayList<Item> items) {

		for(Item i : items) {
			try {
				add(i);
			} catch (ItemAlreadyExistsException e) {
				
			}
		}

	}

	/**
	 * In SortedTable, get sorts first, so the index refers to the sorted position; an out-of-range
	 * index throws. Unlike remove(Item), destroySelf runs only after the item leaves the list.
	 */
	public boolean remove(int selectedItemsPosition) {
		boolean success = false;

		Item item = get(selectedItemsPosition);
		if (items.remove(item))
		{
			item.destroySelf();
			if (internalRemove(item))
			{
				informRemoval(item);
				success = true;
			}
		}

		return success;
	}
}
