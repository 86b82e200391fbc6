/*
 * Encrypts and decrypts data with one 16-byte AES key, built from a byte source zero-padded on the
 * right. Byte arrays go in and out directly, and a stream variant reads all of its input and
 * returns the plaintext in memory.
 */
package com.obtarex.util.security;

import com.obtarex.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class AES {

	private SecretKeySpec m_sskey;

	private static final String ASE_KEY = "AES_KEY_HERE";
	private Cipher m_AEScipher;
	private byte[] m_key;

	public AES() {
		KeyGenerator key = null;
		try {
			key = KeyGenerator.getInstance("AES");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		key.init(128);
		key.generateKey();

		// Zero-pad the key to 16 bytes
		byte[] raw = new byte[16];
		byte[] keyRaw = ASE_KEY.getBytes();
		// Copies the string's bytes to the front, so a 5-byte source fills positions 0 to 4 and
		// leaves 5 to 15 zero.
		System.arraycopy(keyRaw, 0, raw, 0, keyRaw.length);
		m_sskey = new SecretKeySpec(raw, "AES");
	}

	public AES(byte[] p_key) {
		KeyGenerator key = null;
		try {
			key = KeyGenerator.getInstance("AES");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		key.init(128);
		key.generateKey();

		// Zero-pad the key to 16 bytes
		byte[] raw = new byte[16];
		byte[] keyRaw = p_key;
		// A null p_key makes arraycopy throw NullPointerException, and more than 16 bytes throws
		// IndexOutOfBoundsException.
		System.arraycopy(keyRaw, 0, raw, 0, keyRaw.length);
		m_sskey = new SecretKeySpec(raw, "AES");
	}

	public byte[] decrypt(byte[] p_msg) throws Exception {
		// Each call gets a fresh Cipher, so calls share only m_sskey; decryption needs the key and
		// transformation used to encrypt.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, m_sskey);
		byte[] dec = cipher.doFinal(p_msg);
		return dec;
	}

	public byte[] encrypt(byte[] p_msg) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, m_sskey);
		byte[] dec = cipher.doFinal(p_msg);
		return dec;
	}

	public ByteArrayInputStream decrypt(InputStream inputStream)
			throws IllegalBlockSizeException, BadPaddingException, IOException {
		try {
			m_AEScipher = Cipher.getInstance("AES");
			m_AEScipher.init(Cipher.DECRYPT_MODE, m_sskey);
		} catch (GeneralSecurityException e) {
			// Setup failures become IOException, while errors from doFinal still propagate as
			// declared.
			throw new IOException(e);
		}
		byte[] dec = m_AEScipher.doFinal(IOUtils.getBytes(inputStream));
		return new ByteArrayInputStream(dec);
	}
}
