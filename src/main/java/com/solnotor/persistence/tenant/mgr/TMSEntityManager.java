package com.solnotor.persistence.tenant.mgr;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

/**
 * Represents entity manger factory and actual entity manager factory used by
 * the persistence service.
 * 
 */
public class TMSEntityManager {

	/**
	 * Shared by every thread. It must be set before createEntityManager is called, because that
	 * method uses it without a null check.
	 */
	private static EntityManagerFactory entityManagerFactory;
	/**
	 * Each thread keeps its own entity manager, so one thread's persistence context is not visible
	 * to another.
	 */
	private static final ThreadLocal<EntityManager> entityManager = new ThreadLocal<EntityManager>();

	/**
	 * Retrieves the entity manager associated with the current thread.
	 * Throws an illegal state exception if none is set.
	 */
	public static EntityManager getEntityManager() {
		// Retrieve current entity manager associated with thread
		EntityManager em = entityManager.get();
		// If not set, then throw illegal state exception
		if (null == em) {
			// Callers must first call createEntityManager or setEntityManager on this same thread.
			throw new IllegalStateException(
					"TMSEntityManager EntityManager is null.");
		}
		return em;
	}

	/**
	 * Sets the entity manager that that should be used by the service
	 * components for thread.
	 */
	public static void setEntityManager(EntityManager em) {
		entityManager.set(em);
	}

	/**
	 * Retrieves the persistence service entity manager factory.
	 */
	public static EntityManagerFactory getEntityManagerFactory() {
		return entityManagerFactory;
	}

	public static void setEntityManagerFactory(EntityManagerFactory factory) {
		entityManagerFactory = factory;
	}

	/**
	 * Creates a new entity manager from the managed entity manager factory for
	 * the persistence service.
	 */
	public static EntityManager createEntityManager() {
		EntityManager em = entityManagerFactory.createEntityManager();
		// Binds the new manager to the calling thread so later getEntityManager calls return it.
		// Pair this with removeEntityManager.
		setEntityManager(em);
		return em;
	}

	/**
	 * Removes the entity manager from the current thread of execution and
	 * closes it.
	 */
	public static void removeEntityManager() {
		// Retrieve entity manager from thread local
		EntityManager em = entityManager.get();
		// The finally block clears the thread binding even if close throws, so a reused thread
		// does not keep a stale manager.
		try {
			// If entity manager is open, then close it
			if ((null != em) && em.isOpen()) {
				em.close();
			}
		} finally {
			// Remove entity manager from current thread
			entityManager.remove();
		}
	}

	/**
	 * Closes the persistence service entity manager factory.
	 */
	public static void closeEntityManagerFactory() {
		// Does nothing when no factory has been set.
		if (null != entityManagerFactory) {
			entityManagerFactory.close();
		}
	}

}
