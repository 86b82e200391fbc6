/*
 * BufferedWriter that writes whole lines, including comma-joined CSV lines, and flushes after each
 * one.
 */
package com.lanneren.sessiondata;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

public class LogWriter extends BufferedWriter
{
    public LogWriter(Writer out)
    {
        super(out);
    }

    public LogWriter(Writer out, int size)
    {
        super(out, size);
    }

    /**
     * Null items are skipped and the trailing comma is removed, so ("a", null, 3) writes "a,3". If
     * every item is null, the builder stays empty and deleteCharAt throws
     * StringIndexOutOfBoundsException. Methods are synchronized so that lines from different
     * threads do not interleave.
     */
    public synchronized void writeCSVLine(Object... strs) throws IOException
    {
        if (strs == null || strs.length <= 0)
            throw new IllegalArgumentException("cant write empty csv line");
        StringBuilder s = new StringBuilder();
        for (Object str : strs)
            if (str != null)
            {
                s.append(str.toString());
                s.append(",");
            }
        s.deleteCharAt(s.length() - 1);
        append(s.toString());
        newLine();
        flush();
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
