package com.solnotor.services.security.provider.db;

import java.util.List;

/**
 * This interface defines behavior for objects that can have contact information.
 */
public interface Contactable {

	/**
	 * Implementations expose one primary contact as well as the full list.
	 */
	public ASIContactInformation getPrimaryContact();
	public List<ASIContactInformation> getAllContacts();
}
