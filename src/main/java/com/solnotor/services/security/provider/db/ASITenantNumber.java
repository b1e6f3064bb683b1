/*
 * Holds a tenant's sequence number as the primary key of a row that points back at the tenant.
 */
package com.solnotor.services.security.provider.db;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.hibernate.annotations.Index;

/***
 * Represents the sequence number assigned to a tenant within the system
 * 
 *
 */
@Entity
@Table(name="ASI_TENANT_NUM")
public class ASITenantNumber {
	
	
	/**
	 * Values come from the ASI_SEQUENCE row whose SEQ_NAME is TENANT_SEQ, with the counter kept in
	 * SEQ_COUNT. allocationSize=1 takes one value per insert instead of reserving a block, so each
	 * new tenant costs a read and an update of that row.
	 */
	@Id
	@TableGenerator(
			name="asiTenSeqGen", 
			table="ASI_SEQUENCE", 
			pkColumnName="SEQ_NAME", 
			valueColumnName="SEQ_COUNT",
			pkColumnValue="TENANT_SEQ",
			allocationSize=1)
	@GeneratedValue(strategy=GenerationType.TABLE,
    generator="asiTenSeqGen")
	@Column(name="TENANT_NUM", 
			nullable=false, 
			unique=true)
	private int tenantNum;
	
	/**
	 * This is the owning side of the tenant link. The TENANT_ID column is written from this field,
	 * which ASITenant's constructor sets.
	 */
	@OneToOne(
			fetch=FetchType.EAGER
			)
	@JoinColumn(
			name="TENANT_ID", 
			referencedColumnName="ID"
			,nullable=false
			)
	@org.hibernate.annotations.ForeignKey(name="FK_TENNUM_TEN")
	@Index(name="IXTENNUM_TEN")
	private ASITenant tenant;

	public ASITenant getTenant() {
		return tenant;
	}

	public void setTenant(ASITenant tenant) {
		this.tenant = tenant;
	}

	public int getTenantNum() {
		return tenantNum;
	}

	public void setTenantNum(int tenantNum) {
		this.tenantNum = tenantNum;
	}

	
	
}
