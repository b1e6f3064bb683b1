/*
 * Maps one ASI_ACCOUNT_LOG row: a generated id plus a required link to the ASIUserAccount it
 * belongs to, loaded eagerly with the entry.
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

/**
 * A log entry of one user account.
 */
@Entity
@Table(name = "ASI_ACCOUNT_LOG")
public class ASIAccountLog {

	@Id
	@GeneratedValue
	@Column(name = "ID")
	private long	id;

	/**
	 * The join column is not nullable, so the account must be set before saving; the named index
	 * and foreign key apply when Hibernate generates the schema.
	 */
	@Index(name = "ACCTLOGUSRACTID_IX")
	@ForeignKey(name = "FK_ACCTLOG_TO_USRACT")
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "USER_ACCOUNT_ID", referencedColumnName = "id", nullable = false)
	private ASIUserAccount userAccount;

}
