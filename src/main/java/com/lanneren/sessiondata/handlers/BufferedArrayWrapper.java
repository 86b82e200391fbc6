/*
 * Backs an array with a file mapped read-write. The constructor creates the file and its folders
 * if absent, maps its whole 8-byte slots, and hands the mapping to the subclass through use().
 */
package com.lanneren.sessiondata.handlers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public abstract class BufferedArrayWrapper<T> extends ArrayWrapper<T>{
	private RandomAccessFile file;
	private FileChannel channel;
	private long length;
	private MappedByteBuffer map;
	public BufferedArrayWrapper(File f) throws IOException
	{
		f.getParentFile().mkdirs();
		f.createNewFile();
		this.file=new RandomAccessFile(f, "rw");
		this.channel=file.getChannel();
		// A file of 20 bytes gives length 2, and its last 4 bytes stay unmapped.
		this.length=f.length()/8;
		this.map=channel.map(FileChannel.MapMode.READ_WRITE, 0, length*8);
		use(map);
	}
	protected abstract void use(MappedByteBuffer result);
	public void recycle() throws IOException
	{
		channel.close();
		file.close();
	}
	
	public long length()
	{
		return this.length;
	}

}
