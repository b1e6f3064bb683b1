/*
 * One shared instance, holding no fields, turns text into a hex string by hashing its UTF-8 bytes
 * with the MessageDigest algorithm named in each call.
 */
package com.solnotor.services.security.provider.db.mgr;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests text under a named MessageDigest algorithm and gives the digest as lower-case hex.
 */
public class Encryptor {

	private static final Encryptor instance = new Encryptor();

	public static Encryptor getInstance() {
		return instance;
	}

	public String encrypt(String text, String algorithm) throws EncryptionException {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte gives two hex digits; %x treats a Byte as unsigned, so -1 becomes ff,
				// and a 32-byte digest yields 64 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new EncryptionException("Unknown encryption algorithm " + algorithm, e);
		}
	}
}
