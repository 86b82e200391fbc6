package com.pelnotia.lorrizo.db;

import com.pelnotia.lorrizo.db.datatypes.MetaData;
import com.pelnotia.lorrizo.orjsonserializer.JsonSerializer;

import java.io.File;
import java.io.IOException;

/**
 * <p>
 *This is the general representation of an item stored in a {@link Table}
 * </p>
 * 
 * <p>
 *  Representing class should <p>
 * 
 *  <li> {@link #writeSelf(File)} remember that each {@link TableItem} is
 *  assigned with unique sub-folder in which one can store its data <p>
 *  </li>
 *  
 *  
 *  <li>{@link #readSelf(File)} points to a sub-folder containing the object's
 *  data as was stored in {@link #writeSelf(File)}<p></li>
 * 
 *  <li>{@link #getID()} each class should support unique id which is
 *  essentially a {@link String} but can be {@link Object} which
 *  posses the compareTo, equals and {@link Object#hashCode()}<p></li>
 * </p>
 *  <br>
 * <p>{@link #getVersion()}<p>
 * <p>
 * 	sometimes table items are updated in terms of changes to their
 * representation. such changes to made should be addressed by
 * {@link #onVersionConflict()}. In order to keep track regarding the version of T
 * the class implements a file storing the object's version in json format.
 * </p>
 */
public abstract class TableItem implements Comparable<Object>
{
	public static final boolean debug = false;
	
	 private static final String META_DAT = "meta.dat";
	 
	private File mDataDir;
	
	private File mContainingDir;
    
    private ComplexTableItem<? extends TableItem> mParent = null;
	
    public TableItem()
    {
    	
    }
    
	/**
	 * The containing folder is taken as the data folder's parent.
	 */
	public TableItem(File dataContainingSubFolder) throws IOException {
		mDataDir = dataContainingSubFolder;
		mContainingDir = mDataDir.getParentFile();
	}


	/**
	 * to be used for saving until next time the object is built
	 * 
	 * @see {@link Table#internalAdd(TableItem)};
	 * @param writeFromDir
	 * @throws IOException
	 */
	public void writeSelf(final File writeFromDir) throws IOException {

	}

	/**
	 * reading object from the sub-folder indicated by readFromDir
	 * 
	 * @param readFromDir
	 * @throws Exception 
	 */
	public void readSelf(final File readFromDir) throws Exception
	{

	}
    
    protected boolean hasVersionConflict()
    {
    	// A missing or unreadable meta.dat counts as a conflict, so every new item gets one
    	// written.
    	boolean versionConflict = true;
    	
    	File metaFile = new File(getDataDir(), META_DAT);
    	
    	MetaData data = null;
    	try
		{
    		data = (MetaData) new JsonSerializer().deserialize(metaFile, MetaData.class);
		}
		catch (Exception e) {}
    	
    	String curVer = getVersion();
    	
    	// For example, a stored ver "1" with getVersion() returning "2" is a conflict.
    	versionConflict = data == null || !data.ver.equals(curVer);
    	
    	return versionConflict;
    }
 
    /**
     * use to create dirs, init managers etc.<br>
     * make sure to call super.initSelf() when overriding.
     */
    protected void initSelf()
    {
    	// ComplexTableItem checks this flag so its nested table is loaded only once.
    	inited = true;
    }
    
    protected void onVersionConflict()
    {
    	MetaData data = new MetaData();
    	data.ver = getVersion();
    	
    	try
		{
			new JsonSerializer().serialize(data, new File(getDataDir(), META_DAT));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    
    /**
     * use to clean up and delete data<br>
     * make sure to call super.destroySelf() when overriding.
     */    
    public void destroySelf()
    {
    	// Only meta.dat is deleted here; other files in the data folder stay unless an override
    	// removes them.
    	new File(getDataDir(), META_DAT).delete();
    }
    
	/**
	 * Drives equals, compareTo, sorting and the name of the item's folder.
	 */
	public abstract Comparable getID();
	
	public abstract String getVersion();
	
	@Override
	public boolean equals(Object obj)
	{
		// An item equals its own ID String, which lets Table.get and contains look items up by ID.
		if(obj instanceof String)
		{
			return getID().equals(obj);
		}
		else if(obj instanceof TableItem)
		{
			if(obj == this)
			{
				return true;
			}
			return getID().equals(((TableItem)obj).getID());
		}
		else
		{
			return false;
		}
	}

	@Override
	public int compareTo(Object obj)
	{
		// A String goes straight to the ID's compareTo. Types other than String or TableItem throw
		// IllegalArgumentException.
		if(obj instanceof String)
		{
			return getID().compareTo(obj);
		}
		else if(obj instanceof TableItem)
		{
			if(obj == this)
			{
				return 0;
			}
			return getID().compareTo(((TableItem)obj).getID());
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}
	
	protected boolean inited = false;

	public void setContainingDir(File containing)
	{
		mContainingDir = containing;
	}
	
	public File getContainingDir() {

		return  mContainingDir;
	}

	public ComplexTableItem<? extends TableItem> getParent()
	{
		return mParent;
	}
	
	public void setParent(ComplexTableItem<? extends TableItem> parent)
	{
		mParent = parent;
	}

	public File getDataDir()
	{
		return mDataDir;
	}

	public void setDataDir(File dataDir)
	{
		mDataDir = dataDir;
	}

}
