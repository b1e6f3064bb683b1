/*
 * Maps one organization unit of a tenant to ASI_ORG_UNIT and forms a tree through a self-reference
 * to the parent unit and the inverse list of children. Members, resources and properties are
 * attached through separate entities whose organization field owns the link, so the sets here are
 * filled by the persistence provider and are not written from this side. A unit's name must be
 * unique within its tenant, and its guid must be unique across the whole table.
 */
package com.solnotor.services.security.provider.db;

import java.util.List;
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
 * Represents ORGANIZATIONAL structure within a tenant, which
 * identifies the resources that are managed by the security provider
 * and what actions can be performed against these resources by
 * members of this organization. The access to each resource is controlled
 * by permission assigned to various roles within organization that a user may have.
 * 
 */
@Entity
@Table(name="ASI_ORG_UNIT",
	uniqueConstraints = {
			@UniqueConstraint(columnNames={"ORG_NAME", "TENANT_ID"}),
			@UniqueConstraint(columnNames={"ENTITY_GUID"})
			})
public class ASIOrganizationUnit {

	/**
	 * Unique identifier of the organization unit
	 */
	@Id
	@GeneratedValue
	@Column(name="ID")
	private long id;

	// The value is fixed at insert time because updatable=false keeps later setGuid calls from
	// reaching the database. It is non-null and has no default, so setGuid must be called before
	// the first persist.
	@Column(name="ENTITY_GUID", 
			length=36, 
			nullable=false, 
			updatable=false)
	private String guid;
	
	
	// Names can repeat across tenants, but the ORG_NAME and TENANT_ID constraint makes a second
	// unit with the same name in one tenant fail on insert or update.
	@Column(name="ORG_NAME",
			length=256,
			nullable=false)
	private String name;
	
	@Column(name="DESCRIPTION",
			length=256,
			nullable=true,
			unique=false)
	private String description;
	
	@ManyToOne(
			fetch=FetchType.EAGER
			)
	@JoinColumn(
			name="TENANT_ID", 
			referencedColumnName="id",
			nullable=false
			)
	@org.hibernate.annotations.ForeignKey(name="FK_TENANT_TO_ORG")
	@Index(name="TENANTORGID_IX")
	private ASITenant 	tenant;
	
	// Null marks a top-level unit. This column is what records the tree, so moving a unit means
	// changing this field on the child.
	@ManyToOne(
			fetch=FetchType.EAGER
			)
	@JoinColumn(
			name="PARENT_ORG_ID", 
			referencedColumnName="id",
			nullable=true
			)
	@org.hibernate.annotations.ForeignKey(name="FK_SUBORG_TO_ORG")
	@Index(name="SUBORGID_IX")
	private ASIOrganizationUnit 	parentOrganization;
	
	
	// This is the inverse side of parentOrganization, so adding a child only to this list writes
	// nothing. It is lazily loaded by default, so it should be read while an entity manager is
	// open.
	@OneToMany(
			mappedBy="parentOrganization"
			)
	private List<ASIOrganizationUnit> subOrganizations;
	
	// Like resources and organizationProperties, this set is mapped by the organization field of
	// the related entity. Entries are created or removed through that entity, and the field stays
	// null on a new instance until it is set or loaded.
	@OneToMany(
			mappedBy="organization"
			)
	private Set<ASIOrganizationMember> members;
	
	
	
	@OneToMany(
			mappedBy="organization"
			)
	private Set<ASIOrganizationResource> resources;
	
	@OneToMany(
			mappedBy="organization"
			)
	private Set<ASIOrganizationUnitProperty> organizationProperties;
	
	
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
	public ASITenant getTenant() {
		return tenant;
	}
	public void setTenant(ASITenant tenant) {
		this.tenant = tenant;
	}
	public ASIOrganizationUnit getParentOrganization() {
		return parentOrganization;
	}
	public void setParentOrganization(ASIOrganizationUnit parentOrganization) {
		this.parentOrganization = parentOrganization;
	}
	public List<ASIOrganizationUnit> getSubOrganizations() {
		return subOrganizations;
	}
	public void setSubOrganizations(List<ASIOrganizationUnit> subOrganizations) {
		this.subOrganizations = subOrganizations;
	}
	public Set<ASIOrganizationMember> getMembers() {
		return members;
	}
	public void setMembers(Set<ASIOrganizationMember> members) {
		this.members = members;
	}
	public Set<ASIOrganizationResource> getResources() {
		return resources;
	}
	public void setResources(Set<ASIOrganizationResource> resources) {
		this.resources = resources;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public Set<ASIOrganizationUnitProperty> getOrganizationProperties() {
		return organizationProperties;
	}

	public void setOrganizationProperties(
			Set<ASIOrganizationUnitProperty> organizationProperties) {
		this.organizationProperties = organizationProperties;
	}
}
