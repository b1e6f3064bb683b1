/*
 * Holds the per-tenant limits and policy settings as a JPA entity stored in ASI_TENANT_RULES, with
 * one row per tenant through a required one-to-one link. The count, depth, password-length,
 * algorithm and sharing settings are mapped columns. The password grammar, blackout, expiration,
 * blacklist size and failed-login count are transient fields held only on the in-memory object.
 * Callers read and write every value through plain accessors, and none of them checks ranges or
 * relates one value to another.
 */
package com.solnotor.services.security.provider.db;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

/**
 * Every field starts at zero, false or null. A rules object built with the no-argument constructor
 * and saved without any setter calls therefore writes zeros and false into every mapped column
 * except the algorithm, which stays null.
 */
@Entity
@Table(name = "ASI_TENANT_RULES")
public class ASITenantRules {

	@Id
	@GeneratedValue
	@Column(name = "ID")
	private long	  id;

	/**
	 * This is the eagerly loaded owning side of the link. The TENANT_ID foreign key lives in this
	 * table and may not be null, so a tenant must be set before the row is inserted.
	 */
	@Index(name = "TENANTRULEID_IX")
	@ForeignKey(name = "FK_TENANT_TO_RULE")
	@OneToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "TENANT_ID", referencedColumnName = "id", nullable = false)
	private ASITenant tenant;

	/**
	 * Neither this limit nor the others below is enforced here. Any int, including zero or a
	 * negative value, is accepted by the setter and stored as given.
	 */
	@Column(name = "MAX_ROLES", nullable = true, unique = false)
	private int maxNumberOfRoles = 0;

	@Column(name = "MAX_ROLE_DEPTH", nullable = true, unique = false)
	private int maxDepthRoleHierarchy = 0;

	@Column(name = "MAX_USERS", nullable = true, unique = false)
	private int maxNumberOfUsers = 0;

	@Column(name = "MAX_ORG_UNITS", nullable = true, unique = false)
	private int maxNumberOfOrganizaionUnits = 0;

	@Column(name = "MAX_ORG_DEPTH", nullable = true, unique = false)
	private int maxDepthOrganizationHierarchy = 0;

	@Column(name = "MIN_PW_LENGTH", nullable = true, unique = false)
	private int minPasswordLength = 0;

	/**
	 * Holds up to 25 characters, the same width as the PASSWORD_ENCRYPTION column of ASI_USER.
	 */
	@Column(name = "PW_ENCRYPTION_ALGORITHM", length = 25, nullable = true, unique = false)
	private String passwordEncryptionAlgorithm;

	/**
	 * JPA does not write this field or the four after it to the table. After a row is loaded they
	 * hold their initializer values, null or 0, until a setter runs. Any value set on them is lost
	 * once the object is discarded.
	 */
	@Transient
	private String	passwordGrammar = null;

	@Transient
	private int	passwordChangeBlackoutPeriod = 0;

	@Transient
	private int	passwordExpirationPostBlackout = 0;

	@Transient
	private int	passwordBlacklistSize = 0;

	@Transient
	private int		allowedLoginFailedAttemptCount = 0;

	@Column(name = "CAN_SHARE_RESOURCES", nullable = true, unique = false)
	private boolean	canShareResources = false;

	@Column(name = "CAN_SHARE_MEMBERS", nullable = true, unique = false)
	private boolean	canShareMembers = false;

	@Column(name = "CAN_OVERRIDE_PERMISSIONS", nullable = true, unique = false)
	private boolean	canOverridePermissions = false;

	/**
	 * JPA calls this no-argument constructor when it builds instances from rows. The field
	 * initializers run first, and the mapped columns then overwrite the persisted fields.
	 */
	public ASITenantRules() {}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public ASITenant getTenant() {
		return tenant;
	}

	public void setTenant(ASITenant tenant) {
		this.tenant = tenant;
	}

	public int getMaxNumberOfRoles() {
		return maxNumberOfRoles;
	}

	public void setMaxNumberOfRoles(int maxNumberOfRoles) {
		this.maxNumberOfRoles = maxNumberOfRoles;
	}

	public int getMaxDepthRoleHierarchy() {
		return maxDepthRoleHierarchy;
	}

	public void setMaxDepthRoleHierarchy(int maxDepthRoleHierarchy) {
		this.maxDepthRoleHierarchy = maxDepthRoleHierarchy;
	}

	public int getMaxNumberOfUsers() {
		return maxNumberOfUsers;
	}

	public void setMaxNumberOfUsers(int maxNumberOfUsers) {
		this.maxNumberOfUsers = maxNumberOfUsers;
	}

	public int getMaxNumberOfOrganizaionUnits() {
		return maxNumberOfOrganizaionUnits;
	}

	public void setMaxNumberOfOrganizaionUnits(int maxNumberOfOrganizaionUnits) {
		this.maxNumberOfOrganizaionUnits = maxNumberOfOrganizaionUnits;
	}

	public int getMaxDepthOrganizationHierarchy() {
		return maxDepthOrganizationHierarchy;
	}

	public void setMaxDepthOrganizationHierarchy(int maxDepthOrganizationHierarchy) {
		this.maxDepthOrganizationHierarchy = maxDepthOrganizationHierarchy;
	}

	public int getMinPasswordLength() {
		return minPasswordLength;
	}

	public void setMinPasswordLength(int minPasswordLength) {
		this.minPasswordLength = minPasswordLength;
	}

	public boolean isCanShareResources() {
		return canShareResources;
	}

	public void setCanShareResources(boolean canShareResources) {
		this.canShareResources = canShareResources;
	}

	public boolean isCanShareMembers() {
		return canShareMembers;
	}

	public void setCanShareMembers(boolean canShareMembers) {
		this.canShareMembers = canShareMembers;
	}

	public boolean isCanOverridePermissions() {
		return canOverridePermissions;
	}

	public void setCanOverridePermissions(boolean canOverridePermissions) {
		this.canOverridePermissions = canOverridePermissions;
	}

	public String getPasswordEncryptionAlgorithm() {
		return passwordEncryptionAlgorithm;
	}

	public void setPasswordEncryptionAlgorithm(
		String passwordEncryptionAlgorithm
	) {
		this.passwordEncryptionAlgorithm = passwordEncryptionAlgorithm;
	}

	public String getPasswordGrammar() {
		return passwordGrammar;
	}

	public void setPasswordGrammar(String passwordGrammar) {
		this.passwordGrammar = passwordGrammar;
	}

	public int getPasswordChangeBlackoutPeriod() {
		return passwordChangeBlackoutPeriod;
	}

	public void setPasswordChangeBlackoutPeriod(
		int passwordChangeBlackoutPeriod
	) {
		this.passwordChangeBlackoutPeriod = passwordChangeBlackoutPeriod;
	}

	public int getPasswordExpirationPostBlackout() {
		return passwordExpirationPostBlackout;
	}

	public void setPasswordExpirationPostBlackout(
		int passwordExpirationPostBlackout
	) {
		this.passwordExpirationPostBlackout = passwordExpirationPostBlackout;
	}

	public int getPasswordBlacklistSize() {
		return passwordBlacklistSize;
	}

	public void setPasswordBlacklistSize(int passwordBlacklistSize) {
		this.passwordBlacklistSize = passwordBlacklistSize;
	}

	public int getAllowedLoginFailedAttemptCount() {
		return allowedLoginFailedAttemptCount;
	}

	public void setAllowedLoginFailedAttemptCount(
		int allowedLoginFailedAttemptCount
	) {
		this.allowedLoginFailedAttemptCount = allowedLoginFailedAttemptCount;
	}

}
