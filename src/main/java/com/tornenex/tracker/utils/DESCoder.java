package com.tornenex.tracker.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (ECB, PKCS5 padding) for the passwords PreferencesManager stores. The key is the first 8
 * UTF-8 bytes of the key string; cipher text is Base64 without line breaks.
 */
public class DESCoder {

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private final SecretKeySpec key;

	public DESCoder(String key) {
		// DES takes exactly 8 key bytes. A shorter key string is padded with zero bytes and a
		// longer one is cut, so two keys that share their first 8 UTF-8 bytes encrypt alike.
		this.key = new SecretKeySpec(Arrays.copyOf(utf8(key), 8), "DES");
	}

	/**
	 * Returns the Base64 cipher text of plain, or null when plain is null or encryption fails.
	 */
	public String ebotongEncrypto(String plain) {
		if (plain == null) {
			return null;
		}
		try {
			// A new Cipher is made on each call because a Cipher holds state between init and
			// doFinal.
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(utf8(plain)), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the plain text of Base64 cipher text, or null when it is null, not Base64 or does
	 * not decrypt with this key.
	 */
	public String ebotongDecrypto(String encoded) {
		if (encoded == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key);
			// Base64.DEFAULT reads text with or without line breaks, so NO_WRAP output decodes.
			return new String(cipher.doFinal(Base64.decode(encoded, Base64.DEFAULT)), "UTF-8");
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] utf8(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always present.
			throw new IllegalStateException(e);
		}
	}
}
