/*
 * Maps one row of the ASI_USER_ROLE join table, linking one user to one role through two JPA
 * many-to-one associations, with plain getters and setters for the generated key and both ends.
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

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

@Entity
@Table(name="ASI_USER_ROLE", uniqueConstraints = @UniqueConstraint(columnNames={"USER_ID", "ROLE_ID"}))
public class ASIUserRole {

    @Id
    @GeneratedValue
    @Column(name="ID")
    private long id;

    // Eager fetching means the user and the role are loaded whenever a link row is loaded.
    @ManyToOne(fetch=FetchType.EAGER)
    @JoinColumn(name="USER_ID",referencedColumnName="id",nullable=false)
    @ForeignKey(name="FK_USER_ROLE_TO_USER")
    @Index(name="USRROLEUSRID_IX")
    private ASIUser user;

    @ManyToOne(fetch=FetchType.EAGER)
    @JoinColumn(name="ROLE_ID",referencedColumnName="id",nullable=false)
    @ForeignKey(name="FK_USER_ROLE_TO_ROLE")
    @Index(name="USRROLEROLEID_IX")
    private ASIRole role;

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

    public ASIRole getRole() {
        return role;
    }

    public void setRole(ASIRole role) {
        this.role = role;
    }
}
