/*
 * Deletes a directory's contents and then the directory itself, passing an IOException to
 * listeners. doProgress sends neither an end nor fireDone; those are left to the caller.
 */
package com.pelnotia.lorrizo.session_handling.progresses;

import com.pelnotia.progress.Progress;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class RemoveFileProgress extends Progress<Object> {

	private File mSrc;

	public RemoveFileProgress(File sourceLocation) {
		mSrc = sourceLocation;
	}

	@Override
	public Object doProgress() {

		try {
			FileUtils.cleanDirectory(mSrc);
			mSrc.delete();
		} catch (IOException e) {
			fireErrorOccurred(e);
		}
		return null;
	}

	@Override
	protected long computeProgressEnd() {
		return mSrc.length();
	}

}
