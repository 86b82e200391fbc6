/*
 * Copies a directory tree as a progress whose end is the total size of the source. As the copy
 * filter, accept takes every file and reports its length through fireUpdate. fireDone is sent even
 * after a copy error.
 */
package com.pelnotia.lorrizo.session_handling.progresses;

import com.pelnotia.progress.Progress;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class CopyFileProgress extends Progress<Object> implements FileFilter {

	private File mSrc;
	private File mDest;

	public CopyFileProgress(File sourceLocation, File destLocation) {
		mSrc = sourceLocation;
		mDest = destLocation;
	}

	@Override
	public Object doProgress() {

		fireEndComupted(computeProgressEnd());

		try {
			FileUtils.copyDirectory(mSrc, mDest, this);
		} catch (IOException e) {
			fireErrorOccurred(e);
		}
		fireDone();
		return null;
	}

	@Override
	protected long computeProgressEnd() {
		return FileUtils.sizeOfDirectory(mSrc);
	}

	@Override
	public boolean accept(File pathname) {
		fireUpdate(pathname.length());
		return true;
	}

}
