/*
 * Maps a tenant and its dependent rows: a sequence number, a link to its root organization unit,
 * optional rules, properties and users. The constructor builds the number and the org link and
 * points both back at the tenant. Cascade ALL on those two makes persisting the tenant insert them
 * in the same step. The root organization unit is reached through the tenant org rather than
 * through a column on this table.
 */
package com.solnotor.services.security.provider.db;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * Represents a tenant associated with application, which is used for
 * provisioning users within their domain. Tenants can be anything from the whole
 * organization, to teams within an organization. It is a component that
 * is used for multi tenancy support within attributes..
 * 
 */
@Entity
@Table(name="ASI_TENANT")
public class ASITenant {

	/**
	 * Unique identifier of the tenant
	 */
	@Id
	@GeneratedValue
	@Column(name="ID")
	private long id;
	
	/**
	 * The foreign key lives in ASI_TENANT_NUM, so a replacement passed to setAsiTenantNumber must
	 * have its tenant set for the join column to be filled.
	 */
	@OneToOne(
			mappedBy="tenant",
			cascade=CascadeType.ALL)
	private ASITenantNumber asiTenantNumber;
	
	/**
	 * The text key of the tenant, unique across all tenants and limited to 64 characters. It is
	 * separate from the generated numeric id.
	 */
	@Column(name="TENANT_ID",
			length=64,
			nullable=false,
			unique=true)
	private String tenantId;

	@Column(name="LONG_NAME",
			length=128,
			nullable=true,
			unique=false)
	private String longName;
	
	@Column(name="DISABLED",
			length=64,
			nullable=false,
			unique=false)
	private short disabled = 0x0;
	
	@OneToMany(
			mappedBy="tenant"
			)
	private Set<ASIUser> tenantUsers;
	
	/**
	 * This has no cascade and is not created by the constructor, so it stays null until rules are
	 * persisted separately and then loaded or set.
	 */
	@OneToOne(
			mappedBy="tenant"
			)
	private ASITenantRules tenantRules;
	
	@OneToMany(
			mappedBy="tenant"
			)
	private Set<ASITenantProperty> tenantProperties;
	
	
	/**
	 * As with the tenant number, the join column is on the ASITenantOrg side, and it is filled
	 * from the back-link set in the constructor.
	 */
	@OneToOne(
			mappedBy="tenant",
			cascade=CascadeType.ALL
			)
	private ASITenantOrg tenantOrg;

	public ASITenant() {
		asiTenantNumber = new ASITenantNumber();
		asiTenantNumber.setTenant(this);
		tenantOrg = new ASITenantOrg();
		tenantOrg.setTenant(this);
	}
	
	public short getDisabled() {
		return disabled;
	}

	public void setDisabled(short disabled) {
		this.disabled = disabled;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public ASITenantNumber getAsiTenantNumber() {
		return asiTenantNumber;
	}

	public void setAsiTenantNumber(ASITenantNumber asiTenantNumber) {
		this.asiTenantNumber = asiTenantNumber;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getLongName() {
		return longName;
	}

	public void setLongName(String longName) {
		this.longName = longName;
	}

	public Set<ASIUser> getTenantUsers() {
		return tenantUsers;
	}

	public void setTenantUsers(Set<ASIUser> tenantUsers) {
		this.tenantUsers = tenantUsers;
	}

	public ASITenantRules getTenantRules() {
		return tenantRules;
	}

	public void setTenantRules(ASITenantRules tenantRules) {
		this.tenantRules = tenantRules;
	}


	public Set<ASITenantProperty> getTenantProperties() {
		return tenantProperties;
	}

	public void setTenantProperties(Set<ASITenantProperty> tenantProperties) {
		this.tenantProperties = tenantProperties;
	}
	
	/**
	 * Returns null both when no org link is present and when the link has no root unit yet, since
	 * ROOT_ORG_ID is nullable.
	 */
	public ASIOrganizationUnit getRootOrganizationUnit() {
		return (null != tenantOrg) ? tenantOrg.getRootOrganizationUnit() : null;
	}
	
	/**
	 * Delegates straight to the tenant org created in the constructor, so the root unit is stored
	 * in ASI_TENANT_ORG rather than on the tenant.
	 */
	public void setRootOrganizationUnit(ASIOrganizationUnit rootOrganizationUnit) {
		tenantOrg.setRootOrganizationUnit(rootOrganizationUnit);
	}


	
}
