/*
 * Maps a resource identified by its URI within one tenant, which permissions and
 * organization-resource links point to.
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
 * This class represents a protected resource that can be managed
 * by an ATTRIBUTES security provider. Protected resources contained
 * within API specifications for example.
 * 
 */
@Entity
@Table(name="ASI_RESOURCE",
	   uniqueConstraints = {@UniqueConstraint(columnNames={"RESOURCE_URI", "TENANT_ID"})})
public class ASIProtectedResource {

	/**
	 * Unique identifier of the resource
	 */
	@Id
	@GeneratedValue
	@Column(name="ID")
	private long id;
	
	// Holds up to 256 characters. The same URI may exist in several tenants but only once per
	// tenant, because of the RESOURCE_URI and TENANT_ID constraint.
	@Column(name="RESOURCE_URI",
			length=256,
			nullable=false)
	private String uri;
	
	@Column(name="DESCRIPTION",
			length=256,
			nullable=true,
			unique=false)
	private String description;

	// Required and loaded eagerly. It is the tenant half of the uniqueness key, so moving a
	// resource can collide with one that has the same URI in the target tenant.
	@ManyToOne(
			fetch=FetchType.EAGER
			)
	@JoinColumn(
			name="TENANT_ID", 
			referencedColumnName="id",
			nullable=false
			)
	@org.hibernate.annotations.ForeignKey(name="FK_TENANT_RESC_TO_TNT")
	@Index(name="TENANTRESCTNTID_IX")
	private ASITenant tenant;
	
	// Filled from ASIPermission.resource. Granting access means persisting a permission with this
	// resource set, not adding to this set.
	@OneToMany(
			mappedBy="resource"
			)
	private Set<ASIPermission> permissions;
	

	public Set<ASIPermission> getPermissions() {
		return permissions;
	}
	public void setPermissions(Set<ASIPermission> permissions) {
		this.permissions = permissions;
	}


	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public ASITenant getTenant() {
		return tenant;
	}
	
	public void setTenant(ASITenant tenant) {
		this.tenant = tenant;
	}
	

}
