/*
 * Checks that bytes from encrypt, fed as a stream to decrypt under the same key, read back equal
 * to the original text.
 */
package com.obtarex.util.security;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class AESTest {

	@Test
	public void aStreamDecryptsWhatWasEncrypted() throws Exception {
		AES aes = new AES("a key".getBytes("US-ASCII"));
		byte[] text = "a session file's text".getBytes("US-ASCII");
		assertArrayEquals(text, IOUtils.toByteArray(aes.decrypt(new ByteArrayInputStream(aes.encrypt(text)))));
	}
}
