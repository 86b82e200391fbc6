/*
 * Tracks a current directory as a fixed parent path plus a movable relative path, joined with the
 * platform separator. openFolder and createOrOpenFolder descend one level, back climbs one level,
 * and backToParent resets to the parent. openFile builds File objects under the current path. Only
 * createOrOpenFolder writes to disk, by creating directories.
 */
package com.pelnotia.lorrizo.db;

import java.io.File;

public class FileTreeExplorer {

	/**
	 * we separate this path from the parent because the parent can be
	 * stationary where the relative path may change
	 */
	private String mRelativePath;

	/**
	 * Candidate relative path set by openFolder; createOrOpenFolder adopts it once mkdirs
	 * succeeds.
	 */
	private String mRelativePathTemp;

	private String mParentPath;

	public FileTreeExplorer(String parentPath) {
		mParentPath = parentPath;
	}

	public void setParentPath(String parentPath) {
		mParentPath = parentPath;
	}

	/**
	 * get the current path
	 */
	public String getCurrentPath()
	{
		return concat(mParentPath, mRelativePath);
	}

	/**
	 * Example: "a/b" becomes "a" and returns true, while "a" becomes null and returns false even
	 * though the move happened.
	 */
	public boolean back()
	{
		if (mRelativePath == null)
		{
			return false;
		}
		else
		{

			int indexOfSep = mRelativePath.lastIndexOf(File.separator);

			if (indexOfSep == -1)
			{
				mRelativePath = null;
				return false;
			}
			else
			{
				mRelativePath = mRelativePath.substring(0, indexOfSep);
				return true;
			}

		}
	}

	public String getCurrentDir()
	{
		String path = getCurrentPath();
		int indexOfSep = path.lastIndexOf(File.separator);
		// Returns the last path segment, or null when the path holds no separator.
		return indexOfSep == -1 ? null : path.substring(indexOfSep + 1);
	}

	public void backToParent()
	{
		mRelativePath = null;
	}

	public boolean createOrOpenFolder(String folderName) {

		boolean pathSet = true;

		// openFolder sets mRelativePathTemp even when the folder is missing, and the mkdirs step
		// below relies on that.
		if (!openFolder(folderName))
		{
			File f = new File(concat(mParentPath, mRelativePathTemp));
			pathSet = f.mkdirs();
		}

		if (pathSet)
		{
			mRelativePath = mRelativePathTemp;
		}

		return pathSet;
	}

	public boolean openFolder(String folderName) {
		boolean pathSet = false;
		mRelativePathTemp = concat(mRelativePath, folderName);

		File f = new File(concat(mParentPath, mRelativePathTemp));
		if (f.exists())
		{
			mRelativePath = mRelativePathTemp;
			pathSet = true;
		}

		return pathSet;
	}

	public File openFile(String fileName) {

		return new File(concat(getCurrentPath(), fileName));
	}

	public File openFile(){
		return new File(getCurrentPath());
	}
	
	/**
	 * A null relative part leaves the path unchanged, and a null base yields the relative part
	 * alone: concat(null, "x") is "x", and concat("p", "x") is "p/x" on Unix.
	 */
	private String concat(String path, String relativePath)
	{
		if (relativePath != null)
		{
			if (path == null)
			{
				path = relativePath;
			}
			else
			{
				path += File.separator + relativePath;
			}
		}

		return path;
	}

	@Override
	public String toString() {
		return getCurrentPath();
	}
}
