/*
 * Accepts only names ending in ".amr", so listings return just those recordings.
 */
package com.obtarex.settings.nudgeSelect;

import java.io.File;
import java.io.FilenameFilter;

class FileFilter implements FilenameFilter
{
	@Override
	public boolean accept(File dir, String name) {
		return (name.endsWith(".amr"));
	}
}
