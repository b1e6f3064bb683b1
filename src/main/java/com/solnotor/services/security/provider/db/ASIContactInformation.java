package com.solnotor.services.security.provider.db;

/**
 * Contact information of a Contactable. The implementations return none yet.
 */
public class ASIContactInformation {
}
