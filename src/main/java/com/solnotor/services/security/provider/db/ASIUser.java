/*
 * Maps a login account to the ASI_USER table and ties it to one required tenant, a generated user
 * number, and sets of principal and role links. The constructor creates the user-number entity and
 * points it back at the user, so saving the user also saves its number through the cascade.
 * Disabled and inactive states are stored as small integers that double as enum ordinals, with
 * zero meaning enabled or active. The account-number methods format the tenant and user numbers
 * into fixed-width strings.
 */
package com.solnotor.services.security.provider.db;

import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

@Entity
@Table(name = "ASI_USER")
public class ASIUser
implements Contactable {

	@Id
	@GeneratedValue
	@Column(name = "ID")
	private long	id;

	/**
	 * This is the inverse side of the one-to-one, because the USER_ID key lives in ASI_USER_NUM.
	 * Merge and remove on the user also reach the number. Replacing the number through the setter
	 * leaves setting the new number's user reference to the caller.
	 */
	@OneToOne(mappedBy = "user", cascade = CascadeType.ALL)
	private ASIUserNumber asiUserNumber;

	@Column(name = "DISABLED", nullable = false, unique = false)
	private short	disabled = 0;

	@Column(name = "INACTIVE", nullable = false, unique = false)
	private short	inactive = 0;

	/**
	 * The login is unique across the whole table, not per tenant, and holds at most 64 characters.
	 */
	@Column(name = "LOGIN", length = 64, nullable = false, unique = true)
	private String	login;

	@Column(name = "PASSWORD", length = 128, nullable = false, unique = false)
	private String	password;

	@Column(name = "PASSWORD_ENCRYPTION", length = 25, nullable = true, unique = false)
	private String	passwordEncryption = null;

	@Column(name = "DESCRIPTION", length = 128, nullable = true, unique = false)
	private String	description;

	@OneToMany(mappedBy = "user")
	private Set<ASIUserPrincipal> userPrincipals;
	
	@OneToMany(mappedBy = "user")
	private Set<ASIUserRole> userRoles;
	
	/**
	 * This field and the next are transient. They are not stored in ASI_USER and read back as null
	 * after a load.
	 */
	@Transient
	private String passwordBlacklist;
	
	@Transient
	private Date passwordLastUpdatedOn;
	
    @Index(name = "TENANTUSRID_IX")
    @ForeignKey(name = "FK_USER_TO_TENANT")
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "TENANT_ID", referencedColumnName = "id", nullable = false)
	private ASITenant tenant;


	/**
	 * The back-reference is required because ASIUserNumber owns the USER_ID join column, which is
	 * not nullable. Without it, the cascaded insert of the number would have no user to point at.
	 */
	public ASIUser() {
		this.asiUserNumber = new ASIUserNumber();
		asiUserNumber.setUser(this);
	}

	public ASITenant getTenant() {
		return tenant;
	}

	public void setTenant(ASITenant tenant) {
		this.tenant = tenant;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public ASIUserNumber getAsiUserNumber() {
		return asiUserNumber;
	}

	public void setAsiUserNumber(ASIUserNumber asiUserNumber) {
		this.asiUserNumber = asiUserNumber;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	/**
	 * Tenant and user numbers are zero-padded to five digits each; longer
	 * numbers are kept whole and separated by an underscore.
	 */
	public String getTenantUserAccountNumber() {
		String zeroes = "00000";

		// Throws NullPointerException if the tenant or its number is unset. Tenant 42, user 7
		// gives "0004200007". Tenant 123456, user 7 gives "123456_00007". Tenant 42, user 123456
		// gives "00042_123456". If both numbers are long, one underscore separates them.
		String tenString = Integer.toString(tenant.getAsiTenantNumber().getTenantNum());
		tenString = tenString.length() <= 5 ?
			(zeroes + tenString).substring((zeroes + tenString).length() - 5) : tenString + "_";
		String userString = Integer.toString(this.asiUserNumber.getUserNum());
		userString = userString.length() <= 5 ?
			(zeroes + userString).substring((zeroes + userString).length() - 5) : "_" + userString;

		return (tenString + userString).replace("__", "_");
	}

	/**
	 * Pads only the user number to ten digits, so user 7 gives "0000000007". Throws
	 * NullPointerException if the number was replaced with null through setAsiUserNumber.
	 */
	public String getUserAccountNumber() {
		return String
			.format("%010d",
				this.asiUserNumber.getUserNum()
		);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPasswordEncryption() {
		return passwordEncryption;
	}

	public void setPasswordEncryption(String passwordEncryption) {
		this.passwordEncryption = passwordEncryption;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Set<ASIUserPrincipal> getUserPrincipals() {
		return userPrincipals;
	}

	public void setUserPrincipals(Set<ASIUserPrincipal> userPrincipals) {
		this.userPrincipals = userPrincipals;
	}

	public Set<ASIUserRole> getUserRoles() {
		return userRoles;
	}

	public void setUserRoles(Set<ASIUserRole> userRoles) {
		this.userRoles = userRoles;
	}

	public short getDisabled() {
		return disabled;
	}

	/**
	 * Treats the stored short as an index into the enum constants. For example, disabled 2 returns
	 * the third constant. A negative value, or one past the last constant, returns null rather
	 * than throwing.
	 */
	public DisabledAccountCode getDisabledReason() {
		if (this.disabled >= 0 && this.disabled < DisabledAccountCode.values().length)
			return DisabledAccountCode.values()[this.disabled];

		return null;
	}

	/**
	 * A null code stores 0, which equals the first constant's ordinal, so both leave isEnabled()
	 * true. Reordering the DisabledAccountCode constants would change the meaning of rows already
	 * stored.
	 */
	public void setDisabledReason(DisabledAccountCode code) {
		if (null != code)
			this.disabled = (short) code.ordinal(); // Values are auto-incremented...
		else
			this.disabled = 0;
	}

	public void setDisabled(short disabled) {
		this.disabled = disabled;
	}

	/**
	 * Any nonzero value counts as disabled, including values that getDisabledReason cannot map to
	 * a constant.
	 */
	public boolean isEnabled() {
		return this.disabled == 0;
	}

	public short getInactive() {
		return inactive;
	}

	public void setInactive(short inactive) {
		this.inactive = inactive;
	}

	public InactiveAccountCode getInactiveStatusCode() {
		if (this.inactive >= 0 && this.inactive < InactiveAccountCode.values().length)
			return InactiveAccountCode.values()[this.inactive];

		return null;
	}

	/**
	 * Works like setDisabledReason. Null and the first InactiveAccountCode constant both store 0,
	 * which isActive() reads as active.
	 */
	public void setInactiveStatusCode(InactiveAccountCode code) {
		if (null != code)
			this.inactive = (short) code.ordinal(); // Values are auto-incremented...
		else
			this.inactive = 0;
	}

	public boolean isActive() {
		return this.inactive == 0;
	}

	@Override
	public ASIContactInformation getPrimaryContact() {
		return null;
	}

	@Override
	public List<ASIContactInformation> getAllContacts() {
		return null;
	}

	public String getPasswordBlacklist() {
		return passwordBlacklist;
	}

	public void setPasswordBlacklist(String passwordBlacklist) {
		this.passwordBlacklist = passwordBlacklist;
	}

	public Date getPasswordLastUpdatedOn() {
		return passwordLastUpdatedOn;
	}

	public void setPasswordLastUpdatedOn(Date passwordLastUpdatedOn) {
		this.passwordLastUpdatedOn = passwordLastUpdatedOn;
	}

}
