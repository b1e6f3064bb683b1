/*
 * Links one user to one principal as its own row in ASI_USER_PRINCIPAL, which forms the
 * many-to-many relation between them. ASIUser reads these rows through its userPrincipals set.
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

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

@Entity
@Table(name = "ASI_USER_PRINCIPAL")
public class ASIUserPrincipal {

	@Id
	@GeneratedValue
	@Column(name = "ID")
	private long	id;

    /**
     * Both foreign keys are required, so the user and the principal must be set before insert. The
     * same pair may appear more than once, because no unique constraint covers it.
     */
    @Index(name = "USRPRINUSRID_IX")
    @ForeignKey(name = "FK_USER_PRINCIPAL_TO_USER")
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "USER_ID", referencedColumnName = "id", nullable = false)
    private ASIUser user;

    /**
     * With no fetch setting given, a JPA many-to-one loads eagerly by default, just like the user
     * link.
     */
    @Index(name = "USRPRINPRINID_IX")
    @ForeignKey(name = "FK_USER_PRINCIPAL_TO_PRINCIPAL")
	@ManyToOne
	@JoinColumn(name = "PRINCIPAL_ID", referencedColumnName = "id", nullable = false)
	private ASIPrincipal principal;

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

	public ASIPrincipal getPrincipal() {
		return principal;
	}

	public void setPrincipal(ASIPrincipal principal) {
		this.principal = principal;
	}

}
