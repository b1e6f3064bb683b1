/*
 * Stores one name-value pair for a user in ASI_USER_PROPERTY, with a VERSION column that JPA uses
 * for optimistic locking.
 */
package com.solnotor.services.security.provider.db;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

@Entity
@Table(name = "ASI_USER_PROPERTY")
public class ASIUserProperty
{
	@Id
	@GeneratedValue
	@Column(name = "ID", nullable = false)
	private long	dbId;

	@Version
	@Column(name = "VERSION", nullable = false)
	private long    dbVersion;


    /**
     * Names are not unique per user, so a user may have several rows with the same name. Values
     * are required and hold at most 255 characters.
     */
    @Column(name = "PROPERTY_NAME", length = 100, nullable = false, unique = false)
    private String	propertyName;

    @Column(name = "PROPERTY_VALUE", length = 255, nullable = false, unique = false)
    private String	propertyValue;

    /**
     * ASIUser has no collection mapped back to these rows, so the link exists only on this side.
     * It must be set before insert because the column is not nullable.
     */
    @Index(name="USRPROPUSRID_IX")
    @ForeignKey(name = "FK_USER_PROP_TO_USER")
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "USER_ID", referencedColumnName = "id", nullable = false)
	private ASIUser user;

	public long getDbId() {
		return dbId;
	}

	public void setDbId(long dbId) {
		this.dbId = dbId;
	}

	public long getDbVersion() {
		return dbVersion;
	}

	public void setDbVersion(long dbVersion) {
		this.dbVersion = dbVersion;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}

	public ASIUser getUser() {
		return user;
	}

	public void setUser(ASIUser user) {
		this.user = user;
	}

}
