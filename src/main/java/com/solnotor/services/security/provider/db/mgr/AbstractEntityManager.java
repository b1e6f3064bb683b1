/*
 * Keeps, for each subclass instance, the single EntityManager given at construction; the field is
 * final, so it can't be swapped later.
 */
package com.solnotor.services.security.provider.db.mgr;

import javax.persistence.EntityManager;

/**
 * Base class of the managers: holds the EntityManager that their queries and saves run on.
 */
public abstract class AbstractEntityManager {

	private final EntityManager entityManager;

	protected AbstractEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	public EntityManager getEntityManager() {
		return entityManager;
	}
}
