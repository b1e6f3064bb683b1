package com.solnotor.services.security.provider.db;

/**
 * ENABLED marks a usable account. Every other value gives the reason the account is disabled.
 */
public enum DisabledAccountCode {

    /**
     * User account is enabled
     */
    ENABLED,
    /**
     * User account is disabled for some ambiguous reason
     */
    DISABLED_GENERAL,
    /**
     * User account has exceeded the acceptable failed login attempts
     * allowed by the system.
     */
    EXCEEDED_FAILED_LOGIN_ATTEMPTS,
    /**
     * User acount has expired
     */
    ACCOUNT_EXPIRED,
    /**
     * Abuse of the system has been suspected for this user account
     */
    SUSPECTED_ABUSE
}
