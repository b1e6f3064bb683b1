package com.solnotor.services.security.provider.db;

/**
 * ACTIVATED marks an active user. Every other value gives the reason the user is inactive.
 */
public enum InactiveAccountCode {

    /**
     * User has been marked as active
     */
    ACTIVATED,

    /**
     * User is marked as inactive for some ambiguous reason
     */
    INACTIVE_GENERAL,

    /**
     * Subcription has expired for the user and they are forced to resubscribe
     */
    SUBSCRIPTION_EXPIRED,

    /**
     * User must accept the terms of the End User Licensing Agreement
     * in order to initially use the site
     */
    MUST_EXCEPT_EULA

}
