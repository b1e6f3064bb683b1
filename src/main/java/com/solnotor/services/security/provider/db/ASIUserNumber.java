/*
 * Holds the numeric user identifier in ASI_USER_NUM, one row per user, which ASIUser formats into
 * its account numbers.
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

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

@Entity
@Table(name = "ASI_USER_NUM")
public class ASIUserNumber {

	/**
	 * The number is the primary key itself and is taken from the USER_SEQ row of ASI_SEQUENCE.
	 * With allocationSize 1, each new entity reads and increments the counter once, and no block
	 * of numbers is reserved in memory.
	 */
	@Id
	@TableGenerator(name = "asiUserSeqGen",
		table = "ASI_SEQUENCE",
    	pkColumnName = "SEQ_NAME",
    	valueColumnName = "SEQ_COUNT",
    	pkColumnValue = "USER_SEQ",
    	allocationSize = 1
	)
	@GeneratedValue(strategy=GenerationType.TABLE,
		generator="asiUserSeqGen")

	@Column(name = "USER_NUM", nullable = false, unique = true)
	private int	userNum;

    /**
     * This is the owning side of the link to ASIUser, whose constructor sets it.
     */
    @Index(name = "IXUSERNUM_USER")
    @ForeignKey(name = "FK_USERNUM_USER")
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "USER_ID",
			referencedColumnName = "ID", nullable = false)
	private ASIUser user;

	public ASIUser getUser() {
		return user;
	}

	public void setUser(ASIUser user) {
		this.user = user;
	}

	/**
	 *  Gets the userNum value for this object.
	 *
	 *  @return userNum
	 */
	public int getUserNum() {
		return userNum;
	}

	/**
	 *  Sets the userNum value for this UserNumber.
	 *
	 *  @param userNum
	 */
	public void setUserNum(int userNum) {
		this.userNum = userNum;
	}

}
