/*
 * Two-value enum separating individual contact details from organization ones.
 */
package com.solnotor.services.security.provider.db;

public enum ContactInfoType {

    INDIVIDUAL,
    ORGANIZATION

}
