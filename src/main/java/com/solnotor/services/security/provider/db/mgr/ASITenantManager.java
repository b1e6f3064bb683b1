/*
 * Reads and writes tenants, their rules and their properties through JPA queries on the entity
 * manager held by the base class. A static factory, set through setEntityManagerFactory, must be
 * in place before newASITenantManager or newTenantManager create instances, each with its own
 * fresh entity manager. Callers drive transactions with beginTransaction, then commitTransaction
 * or abortTransaction, and call close when done; the save and delete methods call persist and
 * remove on that entity manager, so their changes reach the database on commit. Lookups by
 * database id return null on no match, while the tenant-id lookup throws.
 */
package com.solnotor.services.security.provider.db.mgr;

import com.solnotor.services.security.provider.db.ASITenant;
import com.solnotor.services.security.provider.db.ASITenantProperty;
import com.solnotor.services.security.provider.db.ASITenantRules;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.NoResultException;
import javax.persistence.Query;

public class ASITenantManager extends AbstractEntityManager {
    // Entity manager factory
    private static EntityManagerFactory entityManagerFactory;

    public ASITenantManager(EntityManager entityManager) {
        super(entityManager);
    }

    /**
     * Update the entity manaage factory.
     * @param entityManagerFactory the factory used to create entity managers
     */
    public static void setEntityManagerFactory(EntityManagerFactory entityManagerFactory) {
        ASITenantManager.entityManagerFactory = entityManagerFactory;
    }

    /**
     * Get the entity manager factory
     * @return the entity manager factory
     */
    public static EntityManagerFactory getEntityManagerFactory() {
        return entityManagerFactory;
    }

    /**
     * Create a new tenant manager
     * @return a tenant manager with a new entity manager
     */
    public static ASITenantManager newASITenantManager() {

        // The new manager owns its entity manager, so the caller must call close on it.
        return new ASITenantManager(newEntityManager());
    }

    /**
     * Create a new entity manager.
     * @return a new entity manager from the factory
     */
    private static EntityManager newEntityManager() {
        return getEntityManagerFactory().createEntityManager();
    }
    /**
     * Look up a tenant by tenant id
     * @param tenantId the tenant id
     * @return the tenant
     * @throws IllegalStateException if there is no tenant with that id
     */
    public ASITenant lookupTenantByTenantID(String tenantId) {
        Query query = getEntityManager().createQuery("select t from ASITenant t where t.tenantId = ?");
        query.setParameter(1, tenantId);
        ASITenant result = null;
        try {
            // getSingleResult also throws NonUniqueResultException when several tenants share the
            // tenant id; that is not caught here and reaches the caller.
            result = (ASITenant) query.getSingleResult();
            return result;
        } catch (NoResultException nre) {
        	// A missing tenant becomes an IllegalStateException with the NoResultException as its
        	// cause, unlike the id lookups, which return null.
        	throw new IllegalStateException("There is no tenant with id " + tenantId, nre);
        }
    }
    /**
     * Look up a tenant by its database id
     * @param id the database id of the tenant
     * @return the tenant, or null if none is found
     */
    public ASITenant lookupTenantByID(long id) {
        Query query = getEntityManager().createQuery("select t from ASITenant t where t.id = ?");
        query.setParameter(1, id);
        ASITenant result = null;
        try {
            result = (ASITenant) query.getSingleResult();
        } catch (NoResultException nre) {
            // No matching row is not an error here; callers get null and must check for it.
            result = null;
        }
        return result;
    }
    


    /**
     * Same result as newASITenantManager: a manager on a fresh entity manager from the static
     * factory.
     */
    public static ASITenantManager newTenantManager() {
        return new ASITenantManager(newEntityManager());
    }
    
    public void beginTransaction() {
        // Uses the resource-local transaction of this manager's entity manager; begin must come
        // before commitTransaction or abortTransaction.
        getEntityManager().getTransaction().begin();
    }

    public void commitTransaction() {
        getEntityManager().getTransaction().commit();
    }

    public void abortTransaction(){
        // Discards every persist and remove done since beginTransaction, for example after a save
        // has thrown TMSDatabaseException.
        getEntityManager().getTransaction().rollback();
    }

    public void close() {
        // After this the manager can run no further queries, since every method goes through the
        // closed entity manager.
        getEntityManager().close();
    }

    

    public List<ASITenant> selectAllASITenant() {
        //language=HQL
        Query query = getEntityManager().createQuery("select at from ASITenant at");
        // Unchecked cast from the raw list; an empty list, not null, comes back when no tenants
        // exist.
        List<ASITenant> resultList = query.getResultList();
        return resultList;
    }
    
    public void saveASITenant(ASITenant asiTenant) throws TMSDatabaseException {
        try {
            getEntityManager().persist(asiTenant);
        }
        catch(Throwable e) {
            // Any Throwable, errors included, is turned into TMSDatabaseException carrying only
            // its message text; the original exception is not attached as the cause.
            throw new TMSDatabaseException(e.getMessage());
        }
    }
    
    public ASITenantRules lookupTenantRulesByID(long id) {
        Query query = getEntityManager().createQuery("select t from ASITenantRules t where t.id = ?");
        query.setParameter(1, id);
        ASITenantRules result = null;
        try {
            result = (ASITenantRules) query.getSingleResult();
        } catch (NoResultException nre) {
            result = null;
        }
        return result;
    }

    public void saveASITenantRules(ASITenantRules asiTenantRules) throws TMSDatabaseException {
        try {
            getEntityManager().persist(asiTenantRules);
        }
        catch(Throwable e) {
            throw new TMSDatabaseException(e.getMessage());
        }

    }

    public List<ASITenantProperty> lookupTenantPropertiesByTenant(ASITenant asiTenant) {
        // Compares each property's tenant association with the given tenant entity; no match gives
        // an empty list.
        Query query = getEntityManager().createQuery("select t from ASITenantProperty t where t.tenant = ?");
        query.setParameter(1, asiTenant);
        List<ASITenantProperty> resultList = query.getResultList();
        return resultList;
    }

    public List<ASITenantProperty> lookupTenantPropertiesByTenantandPropNS(ASITenant asiTenant, String propNS) {
        // Narrows the tenant's properties to one namespace, with propNS bound to the second
        // positional parameter.
        Query query = getEntityManager().createQuery("select t from ASITenantProperty t where t.tenant = ? and t.namespace=?");
        query.setParameter(1, asiTenant);
        query.setParameter(2, propNS);
        List<ASITenantProperty> resultList = query.getResultList();
        return resultList;
    }

    public ASITenantProperty lookupTenantPropertyByID(long id) {
        Query query = getEntityManager().createQuery("select t from ASITenantProperty t where t.id = ?");
        query.setParameter(1, id);
        ASITenantProperty result = null;
        try {
            result = (ASITenantProperty) query.getSingleResult();
        } catch (NoResultException nre) {
            result = null;
        }
        return result;
    }

    public void saveASITenantProperty(ASITenantProperty asiTenantProp) throws TMSDatabaseException {
        try {
            getEntityManager().persist(asiTenantProp);
        }
        catch(Throwable e) {
            throw new TMSDatabaseException(e.getMessage());
        }

    }

    public void deleteASITenantProperty(ASITenantProperty asiProp) throws TMSDatabaseException {
        // Unlike the save methods, nothing is wrapped here: remove's runtime exceptions, such as
        // IllegalArgumentException for a detached entity, reach the caller directly.
        getEntityManager().remove(asiProp);
    }
}
