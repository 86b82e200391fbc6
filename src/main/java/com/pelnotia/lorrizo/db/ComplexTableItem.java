/*
 * Table item that owns a nested Table of child items, kept in a subfolder of its own data
 * directory. As that table's change listener, it sets itself as parent of each added or updated
 * child. Loading runs in two steps. computeInitSelfProgressEnd() first creates the table and
 * counts its work; doInitSelfProgress() then attaches a progress listener and runs initSelf(),
 * which loads the table.
 */
package com.pelnotia.lorrizo.db;

import com.pelnotia.progress.ProgressListener;

import java.io.File;
import java.io.IOException;

public abstract class ComplexTableItem<T extends TableItem> extends TableItem implements TableDataChangeListener<T> {

	protected Table<T> mTable;

	public ComplexTableItem()
	{

	}

	public ComplexTableItem(File dataContainingSubFolder) throws IOException
	{
		super(dataContainingSubFolder);
	}

	@Override
	protected void initSelf() {

		// The inited flag, set by super.initSelf(), keeps a second call from reloading the table
		// and re-registering.
		if (!inited)
		{
			super.initSelf();
			if (mTable == null)
			{

				// The table is created here only when computeInitSelfProgressEnd() has not already
				// done so.
				mTable = getTable(getContainedTableClass(), getTableAbsolutePath());
			}
			mTable.doProgress();
			// Registering with the default replays existing children as additions, so every loaded
			// child gets this item as parent at once.
			mTable.addTableDataChangeListener(this);
		}
	}

	public long computeInitSelfProgressEnd()
	{

		// Creates a fresh table on every call; this must run before doInitSelfProgress, which uses
		// mTable directly.
		mTable = getTable(getContainedTableClass(), getTableAbsolutePath());
		return mTable.computeProgressEnd();
	}

	public void doInitSelfProgress(ProgressListener listener)
	{
		mTable.addProgressListener(listener);
		initSelf();
	}

	/**
	 * creates the table holding the contained items; by default a
	 * {@link SortedTable} in descending order.
	 */
	protected Table<T> getTable(Class<T> classType, String tablePath)
	{
		return new SortedTable<T>(classType, tablePath, SortedTable.DEC);
	}

	public Table<T> getTable()
	{
		return mTable;
	}

	@Override
	public void destroySelf()
	{
		super.destroySelf();
		// Removes every child and then the nested table folder, after the base class deletes this
		// item's meta file.
		mTable.clear();
	}


	public String getTableAbsolutePath()
	{
		// Example: data dir "/d/7" and table name "runs" give "/d/7/runs" on Unix.
		return getDataDir().getAbsolutePath() + File.separatorChar + getContainedTableName();
	}

	public abstract String getContainedTableName();

	public abstract Class<T> getContainedTableClass();

	@Override
	public void onAddition(Table<T> table, T item)
	{
		item.setParent(this);
	}

	@Override
	public void onRemoval(Table<T> table, T item)
	{

	}

	@Override
	public void onUpdate(Table<T> table, T item, T newItemData)
	{
		newItemData.setParent(this);
	}

}
