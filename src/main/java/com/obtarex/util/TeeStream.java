/*
 * PrintStream that duplicates output: every byte write, flush and close goes first to the wrapped
 * stream and then to the copy.
 */
package com.obtarex.util;

import java.io.PrintStream;

/**
 * A PrintStream that writes everything to both streams it is given.
 */
public class TeeStream extends PrintStream
{
	private final PrintStream copy;

	public TeeStream(PrintStream out, PrintStream copy)
	{
		super(out);
		this.copy = copy;
	}

	@Override
	public void write(int b)
	{
		super.write(b);
		copy.write(b);
	}

	@Override
	public void write(byte[] buf, int off, int len)
	{
		super.write(buf, off, len);
		copy.write(buf, off, len);
	}

	@Override
	public void flush()
	{
		super.flush();
		copy.flush();
	}

	@Override
	public void close()
	{
		// Closing the tee closes both streams.
		super.close();
		copy.close();
	}
}
