/*
 * Maps an ASI_TENANT_PROPERTY row that stores one name and value string for a tenant, optionally
 * grouped under a namespace, with plain getters and setters for JPA and callers. The owning
 * ASITenant is fetched eagerly with every property.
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
 * A name/value pair of one tenant within a namespace. Names are not unique per tenant.
 */
@Entity
@Table(name = "ASI_TENANT_PROPERTY")
public class ASITenantProperty {

	/**
	 * Generated on persist; 0 until then because the field is a primitive long.
	 */
	@Id
	@GeneratedValue
	@Column(name = "ID")
	private long	id;

	/**
	 * TENANT_ID is required, and TENANTPROPTENID_IX indexes it for loading all properties of one
	 * tenant.
	 */
	@Index(name = "TENANTPROPTENID_IX")
	@ForeignKey(name = "FK_TENANT_PROP_TO_TENANT")
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "TENANT_ID", referencedColumnName = "id", nullable = false)
	private ASITenant tenant;

	/**
	 * The only nullable column, so a property may be saved with no namespace.
	 */
	@Column(name = "PROPERTY_NS", length = 100, nullable = true, unique = false)
	private String	namespace;

	/**
	 * Required but not unique, so a tenant can hold the same name twice, even within one
	 * namespace.
	 */
	@Column(name = "PROPERTY_NAME", length = 100, nullable = false, unique = false)
	private String	propertyName;

	@Column(name = "PROPERTY_VALUE", length = 255, nullable = false, unique = false)
	private String	propertyValue;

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

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}

}
