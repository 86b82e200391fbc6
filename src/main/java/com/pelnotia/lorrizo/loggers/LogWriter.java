/*
 * A BufferedWriter whose line-writing methods are synchronized and flush after every line, so each
 * line reaches the file whole and at once.
 */
package com.pelnotia.lorrizo.loggers;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

public class LogWriter extends BufferedWriter{

	public LogWriter(Writer writer) 
	{
		super(writer);
	}
	
	public LogWriter(Writer writer, int cacheSize) 
	{
		super(writer, cacheSize);
	}

	
	public synchronized void writeCSVLine(Object ... strs) throws IOException
	{
		if (strs != null && strs.length > 0)
		{
			StringBuilder builder = new StringBuilder();
			
			for (Object s : strs)
			{
				// Null values are dropped rather than left empty: ("1.00", null, "x") writes
				// 1.00,x, shifting later columns.
				if(s != null)
				{
					builder.append(s.toString());
					builder.append(",");
				}
			}
			// Removes the trailing comma; if every value was null the builder is empty and this
			// throws StringIndexOutOfBoundsException.
			builder.deleteCharAt(builder.length() - 1);
		
			 append(builder.toString());
			 newLine();
			 flush();
			
		}
		else
		{
			throw new IllegalArgumentException("cant write empty csv line");
		}
	}

	public synchronized void writeLine(String line) throws IOException
	{
		append(line);
		newLine();
		flush();
	}
	
	@Override
	public synchronized void close() throws IOException
	{
		super.close();
	}
}
