/*
 * Checks that the shipped persistence unit builds the full schema on a new database and that the
 * tenant, role, user and account managers all work against it. A tenant saved through the tenant
 * manager is found both through the role manager's entity manager and by the user manager. An
 * unknown account id yields null.
 */
package com.solnotor.services.security.provider.db.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solnotor.services.security.provider.db.ASITenant;
import com.solnotor.services.security.provider.db.ASITenantRules;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.junit.Test;

public class PersistenceSetupTest {

    @Test
    public void shippedUnitCreatesEveryTableForTheManagers() throws Exception {
        EntityManagerFactory emf = TestDatabase.open();
        EntityManager em = emf.createEntityManager();
        // Counts, through the H2 INFORMATION_SCHEMA, every table whose name starts with ASI.
        Number tables = (Number) em.createNativeQuery(
                "select count(*) from INFORMATION_SCHEMA.TABLES where TABLE_NAME like 'ASI%'").getSingleResult();
        // the 21 entities' tables and the ASI_SEQUENCE of the number generators
        assertEquals(22, tables.intValue());

        ASITenant tenant = TestDatabase.saveTenant("setup", new ASITenantRules());
        assertEquals("setup", new ASIRoleManager(em).getEntityManager().find(ASITenant.class, tenant.getId()).getTenantId());
        assertEquals(tenant.getId(), ASIUserManager.newUserManager("setup").getTenant("setup").getId());
        assertNull(new ASIUserAccountManager(em).selectASIUserProfileByID("none"));
        emf.close();
    }
}
