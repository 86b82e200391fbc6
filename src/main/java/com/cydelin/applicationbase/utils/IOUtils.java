package com.cydelin.applicationbase.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Util class for IO operations
 * 
 */
public class IOUtils {

	public static final String LINE_SEPRATOR = System.getProperty("line.separator");

	public static byte[] getBytes(InputStream is) throws IOException {

		// Reads to end of stream one byte at a time, then closes the stream, so the caller cannot
		// reuse it.
		BufferedInputStream bis = new BufferedInputStream(is);

		ByteArrayOutputStream bas = new ByteArrayOutputStream();

		while (true) {

			int fByte = bis.read();

			if (fByte == -1) {
				break;
			}

			bas.write(fByte);
		}

		bis.close();

		bas.flush();

		byte[] baf = bas.toByteArray();

		bas.close();

		return baf;

	}

	public static byte[] getBytes(File file) throws FileNotFoundException, IOException {
		// getBytes closes the file stream.
		return getBytes(new BufferedInputStream(new FileInputStream(file)));
	}

	/**
	 * get a returns a Zip entry from the stream
	 * 
	 * @param input
	 *            - bufeered inputstream for instance
	 * @param entryName
	 *            - the entry name
	 * @return the inputsream from the entry
	 */
	public static InputStream getZipEntry(InputStream input, String entryName) {
		// On a case-insensitive name match, the ZipInputStream itself is returned, positioned at
		// that entry's data; closing it also closes input.
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(input));
		ZipEntry entry;

		try {
			while ((entry = zis.getNextEntry()) != null) {
				if (entryName.equalsIgnoreCase(entry.getName())) {
					return zis;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			zis = null;
		}
		// If no entry matches, or after an IOException, null comes back.
		return null;

	}

	//reads the reader's text as a single string
	public static String readAll(BufferedReader reader) throws IOException {
		BufferedReader bufferedReader = null;

		try {
			// Closing this wrapper also closes the caller's reader.
			bufferedReader = new BufferedReader(reader);
			StringBuilder sb = new StringBuilder();
			char[] readBlock = new char[8192];
			while (true) {
				int res = bufferedReader.read(readBlock);
				if (res == -1) {
					break;
				}
				// Keeps line terminators, so "a\nb" stays "a\nb".
				sb.append(readBlock, 0, res);
			}
			return sb.toString();
		} catch (IOException e) {
			throw e;
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	//reads inputStream as string
	public static String readAll(InputStream data) throws FileNotFoundException, IOException {
		BufferedInputStream reader = null;

		try {
			reader = new BufferedInputStream(data);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] readBlock = new byte[8192];
			while (true) {
				int res = reader.read(readBlock);
				if (res == -1) {
					break;
				}
				out.write(readBlock, 0, res);
			}
			// Decoding happens only after all bytes are collected, so a multi-byte UTF-8 character
			// split across two 8192-byte reads stays intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw e;
		} finally {
			if (reader != null) {
				try {
					// This also closes the caller's stream.
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the whole file as a single string
	 * 
	 * @param data
	 *            - the file
	 * @return string representing the file
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static String readAll(File data) throws FileNotFoundException, IOException {
		BufferedReader reader = null;

		try {
			// Always decoded as UTF-8, whatever the platform default charset is.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(data), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			char[] readBlock = new char[8192];
			while (true) {
				int res = reader.read(readBlock);
				if (res == -1) {
					break;
				}
				// Keeps line terminators, as readAll(BufferedReader) does.
				sb.append(readBlock, 0, res);
			}
			return sb.toString();
		} catch (IOException e) {
			throw e;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * reads a single line from file
	 * 
	 * @param data
	 *            - the file to read
	 * @return a strin representing the first line of this file
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static String readLine(File data) throws FileNotFoundException, IOException {
		// readLine(InputStream) closes this FileInputStream.
		return readLine(new FileInputStream(data));

	}
	

	/**
	 * reads a single line from a stream
	 * 
	 * @param inputStream
	 *            - the stream to read
	 * @return a strin representing the first line of this stream
	 * @throws IOException
	 */
	public static String readLine(InputStream inputStream) throws  IOException {
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			// Returns null for an empty stream; closing the reader afterwards also closes
			// inputStream.
			return reader.readLine();
		} 
		catch (IOException e) {
			throw e;
		} 
		finally {
			if (reader != null)
				reader.close();
		}

	}

}
