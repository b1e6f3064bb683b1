/*
 * Maps an ASI_PRINCIPAL row: a generated id, a type string of up to 64 characters and a name of up
 * to 256, both required and neither unique, so the same type and name pair can be stored twice.
 */
package com.solnotor.services.security.provider.db;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A principal of a given type (such as an Active Directory SID) and name, linked to users
 * through ASIUserPrincipal.
 */
@Entity
@Table(name = "ASI_PRINCIPAL")
public class ASIPrincipal {

	/**
	 * Filled on persist; a new, unsaved instance reads 0 because the field is a primitive long.
	 */
	@Id
	@GeneratedValue
	@Column(name = "ID")
	private long	id;

	@Column(name = "PRINCIPAL_TYPE", length = 64, nullable = false, unique = false)
	private String	principalType;

	@Column(name = "NAME", length = 256, nullable = false, unique = false)
	private String	name;

	// The inverse of ASIUserPrincipal.principal, so links are stored only through that field.
	@OneToMany(mappedBy = "principal")
	private Set<ASIUserPrincipal> userPrincipals;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPrincipalType() {
		return principalType;
	}

	public void setPrincipalType(String principalType) {
		this.principalType = principalType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * One-to-many sets load lazily by JPA default, so read this set while its EntityManager is
	 * still open.
	 */
	public Set<ASIUserPrincipal> getUserPrincipals() {
		return userPrincipals;
	}

	public void setUserPrincipals(Set<ASIUserPrincipal> userPrincipals) {
		this.userPrincipals = userPrincipals;
	}

}
