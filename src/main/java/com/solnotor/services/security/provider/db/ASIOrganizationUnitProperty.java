/*
 * Maps one ASI_ORG_UNIT_PROPERTY row, tying a name string and a value string to the
 * ASIOrganizationUnit that owns it, which is loaded together with the row.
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
 * A name/value pair of one organization unit. Names are not unique per unit.
 */
@Entity
@Table(name = "ASI_ORG_UNIT_PROPERTY")
public class ASIOrganizationUnitProperty {

	@Id
	@GeneratedValue
	@Column(name = "ID")
	private long	id;

	/**
	 * ORG_ID is required, so a property can't be saved without its unit; ORGPROPORGID_IX indexes
	 * the column for per-unit lookups.
	 */
	@Index(name = "ORGPROPORGID_IX")
	@ForeignKey(name = "FK_ORGPROP_TO_ORG")
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "ORG_ID", referencedColumnName = "id", nullable = false)
	private ASIOrganizationUnit organization;

	/**
	 * Name and value are both required, holding at most 100 and 255 characters.
	 */
	@Column(name = "PROPERTY_NAME", length = 100, nullable = false, unique = false)
	private String	propertyName;

	@Column(name = "PROPERTY_VALUE", length = 255, nullable = false, unique = false)
	private String	propertyValue;

}
