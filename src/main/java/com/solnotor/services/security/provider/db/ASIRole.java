/*
 * Maps a named role owned by one tenant, which may extend a single parent role and is linked to
 * users through ASIUserRole rows. Permissions reference roles from their own side, so this class
 * holds no list of them.
 */
package com.solnotor.services.security.provider.db;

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

import org.hibernate.annotations.Index;

/**
 * Represents an ATTRIBUTES role associated with service, which identifies
 * relationship between role and the operations it permits. A role may
 * extend another role and belongs to a tenant.
 *
 */
@Entity
@Table(name="ASI_ROLE",
	   uniqueConstraints = {@UniqueConstraint(columnNames={"ROLE_NAME", "TENANT_ID"})})
public class ASIRole {

	/**
	 * Unique identifier of the role
	 */
	@Id
	@GeneratedValue
	@Column(name="ID")
	private long id;
	
	/**
	 * Name of role in service
	 */
	@Column(name="ROLE_NAME",
			length=128,
			nullable=false)
	private String name;
	
	// A short flag that starts at 0 on new roles, and nothing in this class gives other values a
	// meaning. Because it is a primitive, the NOT NULL column always receives a value.
	@Column(name="DISABLED",
			length=64,
			nullable=false,
			unique=false)
	private short disabled = 0x0;
	
	
	// Optional self-reference stored in EXTENDS_ROLE, where null means the role extends nothing.
	// Because it is eager, loading a role loads its whole chain of parent roles.
	@ManyToOne(
			fetch=FetchType.EAGER
			)
	@JoinColumn(
			name="EXTENDS_ROLE", 
			referencedColumnName="id",
			nullable=true
			)
	@org.hibernate.annotations.ForeignKey(name="FK_ROLE_TO_PARENTROLE")
	@Index(name="PARENTROLEID_IX")
	private ASIRole extendsRole;
	
	public ASIRole getExtendsRole() {
		return extendsRole;
	}

	public void setExtendsRole(ASIRole extendsRole) {
		this.extendsRole = extendsRole;
	}
	
	/**
	 * Description describing the role
	 */
	@Column(name="DESCRIPTION",
			length=128,
			nullable=true,
			unique=false)
	private String description;
	
	// The inverse of ASIUserRole.role, lazy by default. Assigning a role to a user means
	// persisting an ASIUserRole, not adding to this set.
	@OneToMany(
			mappedBy="role"
			)
	private Set<ASIUserRole> userRoles;
	
	// Required. Role names are unique only within this tenant, so another tenant can reuse the
	// same name.
	@ManyToOne(
			fetch=FetchType.EAGER
			)
	@JoinColumn(
			name="TENANT_ID", 
			referencedColumnName="id",
			nullable=false
			)
	@org.hibernate.annotations.ForeignKey(name="FK_ROLE_TO_TENANT")
	@Index(name="TENANTROLEID_IX")
	private ASITenant tenant;
	
	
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
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public Set<ASIUserRole> getUserRoles() {
		return userRoles;
	}
	public void setUserRoles(Set<ASIUserRole> roles) {
		this.userRoles = roles;
	}

	public short getDisabled() {
		return disabled;
	}

	public void setDisabled(short disabled) {
		this.disabled = disabled;
	}
	

}
