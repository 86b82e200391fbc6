/*
 * Counts a text file's lines by reading it to the end.
 */
package com.lanneren.sessiondata;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class IOUtils
{
	/**
	 * The number of lines readLine yields for the file.
	 */
	public static long countLines(File file) throws IOException
	{
		BufferedReader br = new BufferedReader(new FileReader(file));
		long count = 0;
		try
		{
			// A last line without a line break still counts, and an empty file gives 0.
			while (br.readLine() != null)
				count++;
		}
		finally
		{
			// Closing in finally releases the file even when reading throws.
			br.close();
		}
		return count;
	}
}
