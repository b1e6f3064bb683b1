package com.solnotor.services.security.provider.db;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.Index;

/***
 * Represents a tenant org within the system, which acts as stores the root-organization
 * unit associated with particular tenant. The tenant org is intended to identify mappings 
 * of tenants to their parent organization units. Organizational units represent the core
 * component to handle authorization for resources and users. The tenant orgs are intended
 * to acts as linking pivots to associate organizational units to tenants.
 * 
 *
 */
@Entity
@Table(name="ASI_TENANT_ORG",
	   uniqueConstraints = {@UniqueConstraint(columnNames={"TENANT_ID","ROOT_ORG_ID"})})
@org.hibernate.annotations.ForeignKey(name="FK_ACNTCNCTC_INFO")
public class ASITenantOrg implements Contactable {


	// Hashing and equality use only the tenant id, so two tenant orgs for the same tenant are
	// equal whatever their own id or root unit. The cast to int keeps only the low 32 bits, which
	// matters for hashing alone.
	@Override
	public int hashCode() { 
		return (int) tenant.getId(); 
	}
	
	@Override
	public boolean equals(Object obj) { 
		// instanceof is false for null, so equals(null) returns false. The tenant must be set on
		// both objects.
		if ( obj instanceof ASITenantOrg ) { 
			return (((ASITenantOrg)obj).tenant.getId() == tenant.getId()); 
		} 
		return false; 
	}

	
	/**
	 * Unique identifier of the tenant org
	 */
	@Id
	@GeneratedValue
	@Column(name="ID")
	private long id;
	
	
	// This field owns the link to ASITenant.tenantOrg. TENANT_ID with ROOT_ORG_ID is unique.
	@OneToOne(
			fetch=FetchType.EAGER
			)
	@JoinColumn(
			name="TENANT_ID", 
			referencedColumnName="id"
			,nullable=false
			)
	@org.hibernate.annotations.ForeignKey(name="FK_TENORG_TEN")
	@Index(name="IXTENORG_TEN")
	private ASITenant tenant;
	
	// Null until a root unit is assigned. ASITenant.getRootOrganizationUnit returns this value.
	@OneToOne(
			fetch=FetchType.EAGER
			)
	@JoinColumn(
			name="ROOT_ORG_ID", 
			referencedColumnName="id"
			,nullable=true
			)
	@org.hibernate.annotations.ForeignKey(name="FK_TENORG_ORG")
	@Index(name="IXTENORG_ORG")
	private ASIOrganizationUnit rootOrganizationUnit;
	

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
	public ASIOrganizationUnit getRootOrganizationUnit() {
		return rootOrganizationUnit;
	}
	public void setRootOrganizationUnit(ASIOrganizationUnit rootOrganizationUnit) {
		this.rootOrganizationUnit = rootOrganizationUnit;
	}
	@Override
	public ASIContactInformation getPrimaryContact() {
		return null;
	}
	@Override
	public List<ASIContactInformation> getAllContacts() {
		return null;
	}

}
