/*
 * Maps one grant of a role on a protected resource, with four independent flags for read, write,
 * create and delete. The ROLE_ID and RESOURCE_ID constraint allows at most one row per pair, so
 * changing a role's rights on a resource means updating the flags of the existing row rather than
 * adding another.
 */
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
 * Represents permission for role controlling specific action to be performed against
 * application, identified by roles. These permissions are used by security providers to
 * associate roles with specific operations user is authorized to execute.
 * 
 */
@Entity
@Table(name="ASI_PERMISSION",
	   uniqueConstraints = {@UniqueConstraint(columnNames={"ROLE_ID", "RESOURCE_ID"})})
public class ASIPermission {

	/**
	 * Unique identifier of the permission
	 */
	@Id
	@GeneratedValue
	@Column(name="ID")
	private long id;
	
	
	// Both ends are loaded eagerly, so fetching a permission also pulls in its role and that
	// role's eager tenant and parent role.
	@ManyToOne(
			fetch=FetchType.EAGER
			)
	@JoinColumn(
			name="ROLE_ID", 
			referencedColumnName="id",
			nullable=false
			)
	@org.hibernate.annotations.ForeignKey(name="FK_PERMISSION_TO_ROLE")
	@Index(name="PERMISSIONROLEID_IX")
	private ASIRole role;
	
	
	@ManyToOne(
			fetch=FetchType.EAGER
			)
	@JoinColumn(
			name="RESOURCE_ID", 
			referencedColumnName="id",
			nullable=false
			)
	@org.hibernate.annotations.ForeignKey(name="FK_PERM_TO_RESCOURCE")
	@Index(name="PERMRESOURCEID_IX")
	private ASIProtectedResource resource;
	
	// Each flag starts false, so a new permission grants nothing until a flag is set. The columns
	// are NOT NULL, so passing null to a setter conflicts with the mapping when the row is
	// written.
	@Column(name="READ_PRIV",
			nullable=false)
	private Boolean read = false;
	
	@Column(name="WRITE_PRIV",
			nullable=false)
	private Boolean write = false;
	
	@Column(name="CREATE_PRIV",
			nullable=false)
	private Boolean create = false;
	
	@Column(name="DELETE_PRIV",
			nullable=false)
	private Boolean delete = false;
	
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public ASIRole getRole() {
		return role;
	}

	public void setRole(ASIRole role) {
		this.role = role;
	}

	public ASIProtectedResource getResource() {
		return resource;
	}

	public void setResource(ASIProtectedResource resource) {
		this.resource = resource;
	}

	public Boolean getRead() {
		return read;
	}

	public void setRead(Boolean read) {
		this.read = read;
	}

	public Boolean getWrite() {
		return write;
	}

	public void setWrite(Boolean write) {
		this.write = write;
	}

	public Boolean getCreate() {
		return create;
	}

	public void setCreate(Boolean create) {
		this.create = create;
	}

	public Boolean getDelete() {
		return delete;
	}

	public void setDelete(Boolean delete) {
		this.delete = delete;
	}


}
