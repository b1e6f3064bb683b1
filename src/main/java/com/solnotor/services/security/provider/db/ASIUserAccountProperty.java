/*
 * Stores one name-value pair belonging to a user account in ASI_USER_ACCOUNT_PROPERTY, as the
 * owning side of the account's property set. The VERSION column lets JPA detect concurrent updates
 * to the same row.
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
@Table(name = "ASI_USER_ACCOUNT_PROPERTY")
public class ASIUserAccountProperty
{
	@Id
	@GeneratedValue
	@Column(name = "ID", nullable = false)
	private long	dbId;

	@Version
	@Column(name = "VERSION", nullable = false)
	private long    dbVersion;


    /**
     * Names are not unique, so one account may hold several rows with the same name.
     * ASIUserAccount.getUserAccountPropertyMap then keeps only one of them.
     */
    @Column(name = "PROPERTY_NAME", length = 100, nullable = false, unique = false)
    private String	propertyName;

    @Column(name = "PROPERTY_VALUE", length = 255, nullable = false, unique = false)
    private String	propertyValue;

    /**
     * This field owns the USER_ACCOUNT_ID foreign key, so setting it, not adding the property to
     * the account's set, is what links the row. It must be set before insert.
     */
    @Index(name="USRACTPROPUSRACTID_IX")
    @ForeignKey(name = "FK_USRACTPROP_TO_USRACT")
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "USER_ACCOUNT_ID", referencedColumnName = "id", nullable = false)
	private ASIUserAccount userAccount;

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

	public ASIUserAccount getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(ASIUserAccount userAccount) {
		this.userAccount = userAccount;
	}

}
