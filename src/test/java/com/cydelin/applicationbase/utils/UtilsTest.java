/*
 * Robolectric tests of three utilities: Log.d writing an exception with its stack trace, a
 * Semaphore whose await passes only on signal and not on a bare notify of its lock, and IOUtils
 * finding one entry in a zip stream and reading it whole.
 */
package com.cydelin.applicationbase.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void exceptionIsLoggedWithItsTrace() {
		Log.d(new IllegalStateException("disk full"));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		// The last ShadowLog entry must hold the exception's class and message and a frame from
		// this test class, which shows that the trace was written.
		String msg = logs.get(logs.size() - 1).msg;
		assertTrue(msg, msg.contains("IllegalStateException: disk full") && msg.contains("UtilsTest"));
	}

	@Test
	public void waiterPassesOnlyOnASignal() throws Exception {
		// Starts with no permits, so await blocks until signal.
		final Semaphore semaphore = new Semaphore(0);
		Thread waiter = new Thread() {
			@Override
			public void run() {
				semaphore.await();
			}
		};
		waiter.start();
		// Polls until count() turns non-zero, taken as the waiter having entered await; only then
		// can the bare notifyAll below reach it.
		while (semaphore.count() == 0)
			Thread.sleep(5);
		// notifyAll needs the lock's monitor, or it throws IllegalMonitorStateException.
		synchronized (semaphore.getLock()) {
			semaphore.getLock().notifyAll(); // a wakeup that brings no permit
		}
		waiter.join(200);
		// Still alive after 200 ms: a wakeup without a permit sends the waiter back to waiting.
		assertTrue(waiter.isAlive());
		semaphore.signal();
		waiter.join(5000);
		assertFalse(waiter.isAlive());
	}

	@Test
	public void zipEntryIsFoundOnlyByItsNameAndReadWithItsLines() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("a.txt"));
		zip.write("one\r\ntwo\n".getBytes("UTF-8"));
		zip.close();
		// Each lookup needs a fresh stream, since reading consumes it; an entry name that is not
		// in the archive gives null.
		assertNull(IOUtils.getZipEntry(new ByteArrayInputStream(bytes.toByteArray()), "b.txt"));
		BufferedReader entry = new BufferedReader(new InputStreamReader(
				IOUtils.getZipEntry(new ByteArrayInputStream(bytes.toByteArray()), "A.TXT"), "UTF-8"));
		// readAll returns the text unchanged, the CRLF and the final newline included.
		assertEquals("one\r\ntwo\n", IOUtils.readAll(entry));
	}
}
