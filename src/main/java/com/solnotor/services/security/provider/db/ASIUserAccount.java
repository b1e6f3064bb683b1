/*
 * Maps one account of a user, identified by an account id and a type, to ASI_USER_ACCOUNT. Its
 * name-value properties and log entries sit on the other side of one-to-many links. The VERSION
 * column gives optimistic locking, and the table allows each account id and type pair only once
 * per user. getUserAccountPropertyMap turns the property set into a lookup by name.
 */
package com.solnotor.services.security.provider.db;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;
import javax.persistence.Version;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

@Entity
@Table(name = "ASI_USER_ACCOUNT",
		uniqueConstraints =
	    	@UniqueConstraint(columnNames = { "ACCOUNT_ID", "ACCOUNT_TYPE", "USER_ID" },
		name = "UQ_USRACNT_ACNTIDACNTTYPEUSRID")
)
public class ASIUserAccount
{
	@Id
	@GeneratedValue
	@Column(name = "ID",nullable = false)
	private long	dbId;

	// JPA manages this value. It increments it on each update and rejects a write made against a
	// stale version, so callers have no need to set it.
	@Version
	@Column(name = "VERSION", nullable = false)
	private long    dbVersion;

	@Index(name="USRACCTUSRID_IX")
	@ForeignKey(name = "FK_USER_ACCT_TO_USER")
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "USER_ID", referencedColumnName = "id", nullable = false)
	private ASIUser user;
	
	// This field is exposed through getAccountId and setAccountId. It holds up to 36 characters
	// and, together with the type and the user, must be unique.
	@Column(name = "ACCOUNT_ID", length = 36, nullable=false )
	private String	guid;

	@Column(name = "ACCOUNT_TYPE", length = 50, nullable = false, unique = false)
	private String	accountType;
	

	@Column(name = "DISABLED", length=64, nullable = false, unique = false)
	private short	disabled = 0;

	@OneToMany(mappedBy = "userAccount")
	private Set<ASIUserAccountProperty> userAccountProperties;

	@OneToMany(mappedBy = "userAccount")
	private Set<ASIAccountLog>  accountLog;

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

	/**
	 *  Returns set of ASIUserAccountProperty objects
	 */
	public synchronized Set<ASIUserAccountProperty> getUserAccountProperties() {
		return userAccountProperties;
	}

	public synchronized void setUserAccountProperties(
			Set<ASIUserAccountProperty> userAccountProperties) {
		this.userAccountProperties = userAccountProperties;
	}
	
	// Builds a new HashMap on each call, keyed by property name. If two properties share a name,
	// the one iterated last wins, and the set's iteration order decides which one that is. Throws
	// NullPointerException when the property set is null. The map is separate from the set, but
	// its values are the same property objects.
	public synchronized Map<String, ASIUserAccountProperty> getUserAccountPropertyMap()
	{
		Map<String, ASIUserAccountProperty> map = new HashMap<String, ASIUserAccountProperty>();
		for(ASIUserAccountProperty prop : this.userAccountProperties)
		{
			map.put(prop.getPropertyName(), prop);
		}
		return map;
	}

	public String getAccountId() {
		return guid;
	}

	public void setAccountId(String accountId) {
		this.guid = accountId;
	}

	public ASIUser getUser() {
		return user;
	}

	public void setUser(ASIUser user) {
		this.user = user;
	}

	public Set<ASIAccountLog> getAccountLog() {
		return accountLog;
	}

	public void setAccountLog(Set<ASIAccountLog> accountLog) {
		this.accountLog = accountLog;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public short getDisabled() {
		return disabled;
	}

	public void setDisabled(short disabled) {
		this.disabled = disabled;
	}

}
