/*
 * Checked exception that callers must declare or catch; it is built from a message, an underlying
 * cause, or both.
 */
package com.solnotor.services.security.provider.db.mgr;

public class EncryptionException extends Exception {
	private static final long serialVersionUID = 1085518711498370629L;

	public EncryptionException(String err) {
		super(err);
	}

	public EncryptionException(String err, Throwable cause) {
		super(err, cause);
	}

	public EncryptionException(Throwable cause) {
		super(cause);
	}	
}
