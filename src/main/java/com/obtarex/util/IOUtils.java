package com.obtarex.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class IOUtils
{
	/**
	 * End of line character(s) for this computer's OS
	 */
	public static final String LINE_SEPRATOR = System.getProperty("line.separator");
	
	/**
	 * Gets the bytes of an input stream
	 * @param is Inputstream to get bytes from.
	 * @return The bytes of the contents of this stream.
	 * @throws IOException Some IOException
	 */
	public static byte[] getBytes( InputStream is ) throws IOException
	{
		final BufferedInputStream bis = new BufferedInputStream(is);
		final ByteArrayOutputStream bas = new ByteArrayOutputStream();
		// Copies one byte at a time through the buffer until end of stream. An empty stream gives
		// an empty array.
		for( int fByte ; ( fByte = bis.read() ) != -1 ;	bas.write(fByte) );			
		// Closing the buffer also closes the stream passed in.
		bis.close();
		bas.flush();
		byte[] baf = bas.toByteArray();
		bas.close();
		return baf;
	}
	
	/**
	 * Advances the zip stream to the entry with the given name (case insensitive).
	 * If no such entry exists, the stream is returned positioned past the last entry.
	 * @param input Stream of the zip file.
	 * @param filename Name of the entry to look for.
	 * @return The zip stream, or null if reading the zip failed.
	 */
	public static InputStream getZipEntry(InputStream input, String filename) {
		// The returned ZipInputStream wraps input. Reads yield only the matched entry's data, and
		// closing it closes input.
		ZipInputStream zis =  new ZipInputStream(new BufferedInputStream(input));
		try {
			ZipEntry parent;			 
			while(((parent = zis.getNextEntry()) != null)){
				if( filename.equalsIgnoreCase(parent.getName()) ){
					return zis;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return zis;
	}
	
	/**
	 * Reads the next line from the inputstream. Closes the inputstream once it has been read
	 * @param inputStream Stream to get the next line of.
	 * @return The next line of text from the stream.
	 */
	public static String readLine( InputStream inputStream ) throws IOException
	{
		BufferedReader  reader = null;
		try
		{
			// Only the first line is decoded as UTF-8 and returned, or null for an empty stream.
			// The whole stream is then closed.
			reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			return reader.readLine();
		}
		finally
		{
			if( reader != null )
				reader.close();
		}
	}
	/**
	 * Reads the next line from the file. 
	 * @param data File which contains the line.
	 * @return The next line of text in this file.
	 */
	public static String readLine(File data) throws FileNotFoundException, IOException 
	{
		// A new stream is opened on every call, so this always returns the first line of the file.
		return readLine( new FileInputStream(data) );
	}

	/**
	 * Reads the contents of the file and returns them as a string
	 * @param data File to read
	 * @return The contents of the file.
	 */
	public static String readAll(File data) throws FileNotFoundException, IOException {
		BufferedReader read = null;
		try
		{
			// Decodes as UTF-8 in chunks of 8192 chars.
			read = new BufferedReader(new InputStreamReader(new FileInputStream(data), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[8192];
			for( int res = 0 ;(res = read.read( buf )) != -1 ;  ){
				sb.append( buf, 0, res );
			}
			return sb.toString();
		}
		finally
		{
			if( read != null )
				try {
					read.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Reads the contents of the file and returns them as a string
	 * @param input InputStream to read
	 * @return The contents of the file.
	 */
	public static String readAll(InputStream input) throws FileNotFoundException, IOException {
		BufferedInputStream read = null;
		try
		{
			read = new BufferedInputStream(input);
			// Raw bytes are collected first and decoded once, so a multibyte UTF-8 character split
			// across two 8192-byte chunks still decodes correctly.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for( int res = 0 ;(res = read.read( buf )) != -1 ;  ){
				bytes.write( buf, 0, res );
			}
			return bytes.toString("UTF-8");
		}
		finally
		{
			if( read != null )
				try {
					read.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	
	public static byte[] getBytes(File file) throws FileNotFoundException,
			IOException {
		return getBytes(new BufferedInputStream( new FileInputStream(file)));
	}

	/**
	 * Reads the contents of the buffer and converts it to a string. Closes the reader once it is finished.
	 * @param data Reader to read
	 * @return The contents of the reader.
	 */
	public static String readAll(BufferedReader data) throws IOException{
		BufferedReader read = null;
		try
		{
			read = new BufferedReader(data);
			StringBuilder sb = new StringBuilder();
			// Line terminators are dropped: "a\nb" becomes "ab". Closing also closes the reader
			// passed in.
			for( String str = null ;(str= read.readLine()) != null ;  ){
				sb.append( str );
			}
			return sb.toString();
		}
		finally
		{
			if( read != null )
				try {
					read.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Writes a string to a file.
	 * @param toWrite String to write.
	 * @param toFile File to write string to.
	 * @throws IOException 
	 */
	public static void write(String toWrite, File toFile) throws IOException{
		BufferedWriter writer = null;
		try{
			// Overwrites any existing content. FileWriter uses the platform default charset, not
			// the explicit UTF-8 that the readers use.
			writer = new BufferedWriter(new FileWriter(toFile));
			writer.write(toWrite);
			writer.flush();
		}
		finally{
			if( writer!= null)
				writer.close();
		}
	}
}
