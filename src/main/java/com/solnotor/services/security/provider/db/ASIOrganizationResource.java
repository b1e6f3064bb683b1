package com.solnotor.services.security.provider.db;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.Index;

/**
 * Represents association between an organization unit and a protected resource, which
 * identifies the resources that are managed by the security provider for specific
 * organization unit. The access to each resource is controlled by permission
 * assigned to various roles that a user may have.
 *
 */
@Entity
@Table(name="ASI_ORG_RESOURCE",
	   uniqueConstraints = {@UniqueConstraint(columnNames={"RESOURCE_ID", "ORG_ID"})})
public class ASIOrganizationResource {

	/**
	 * Unique identifier of the organization and resource association
	 */
	@Id
	@GeneratedValue
	@Column(name="ID")
	private long id;
	
	// RESOURCE_ID with ORG_ID is unique, so a resource is linked to a given organization unit at
	// most once. Both references are required.
	@ManyToOne(
			fetch=FetchType.EAGER
			)
	@JoinColumn(
			name="RESOURCE_ID", 
			referencedColumnName="id",
			nullable=false
			)
	@org.hibernate.annotations.ForeignKey(name="FK_ORGRESOURCE_TO_RESC")
	@Index(name="ORGRESOURCERESC_IX")
	private ASIProtectedResource resource;
	
	// This field owns the link. ASIOrganizationUnit.resources is mapped by it, so adding to that
	// set alone writes nothing; this field must be set.
	@ManyToOne
	@JoinColumn(
			name="ORG_ID", 
			referencedColumnName="id",
			nullable=false
			)
	@org.hibernate.annotations.ForeignKey(name="FK_ORGRESOURCE_TO_ORG")
	@Index(name="ORGRESOURCEORGID_IX")
	private ASIOrganizationUnit organization;
	

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public ASIProtectedResource getResource() {
		return resource;
	}
	public void setResource(ASIProtectedResource resource) {
		this.resource = resource;
	}

	public ASIOrganizationUnit getOrganization() {
		return organization;
	}

	public void setOrganization(ASIOrganizationUnit organization) {
		this.organization = organization;
	}
	
}
