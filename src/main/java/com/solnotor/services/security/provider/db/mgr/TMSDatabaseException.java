/*
 * Checked exception thrown by the tenant manager's save methods, which wrap the message of any
 * failure raised while persisting an entity.
 */
package com.solnotor.services.security.provider.db.mgr;

public class TMSDatabaseException extends Exception {

	private static final long serialVersionUID = -1513753756346535786L;

	public TMSDatabaseException(String err) {
        super(err);
    }

    public TMSDatabaseException(Throwable cause) {
        super(cause);
    }

    public TMSDatabaseException(String err, Throwable cause) {
        super(err, cause);
    }

}
