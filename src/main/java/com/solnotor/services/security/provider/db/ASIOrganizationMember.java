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
 * Represents association of a user to an organization unit that is used
 * to control visibility and access to organization's resources. Each
 * user may be member of one or more organization units with their
 * accessing being controlled by roles assigned to them.
 * 
 */
@Entity
@Table(name="ASI_ORG_MEMBER",
	   uniqueConstraints = {@UniqueConstraint(columnNames={"USER_ID", "ORG_ID"})})
public class ASIOrganizationMember {

	/**
	 * Unique identifier of the membership
	 */
	@Id
	@GeneratedValue
	@Column(name="ID")
	private long id;
	
	// USER_ID with ORG_ID is unique, so a user belongs to a given organization unit at most once.
	// Both references are required.
	@ManyToOne(
			fetch=FetchType.EAGER
			)
	@JoinColumn(
			name="USER_ID", 
			referencedColumnName="id",
			nullable=false
			)
	@org.hibernate.annotations.ForeignKey(name="FK_ORGMEMBER_TO_USER")
	@Index(name="ORGMEMBERUSRID_IX")
	private ASIUser user;
	
	// This field owns the link. ASIOrganizationUnit.members is mapped by it, so a membership is
	// stored only when this field is set.
	@ManyToOne
	@JoinColumn(
			name="ORG_ID", 
			referencedColumnName="id",
			nullable=false
			)
	@org.hibernate.annotations.ForeignKey(name="FK_ORGMEMBER_TO_ORG")
	@Index(name="ORGMEMBERORGID_IX")
	private ASIOrganizationUnit organization;
	

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}

	public ASIUser getUser() {
		return user;
	}
	public void setUser(ASIUser user) {
		this.user = user;
	}

	public ASIOrganizationUnit getOrganization() {
		return organization;
	}

	public void setOrganization(ASIOrganizationUnit organization) {
		this.organization = organization;
	}
	
}
