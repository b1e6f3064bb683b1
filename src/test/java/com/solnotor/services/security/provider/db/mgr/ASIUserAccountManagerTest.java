/*
 * Checks that an account lookup by GUID returns an account only when exactly one stored account
 * carries that GUID. The test opens its own database and saves a tenant and a user through the
 * shared helpers. In one transaction it then stores one account with a locale property, plus two
 * accounts of different types that share a second GUID. A manager on a fresh entity manager reads
 * them back, so the results come from the database rather than from the context that stored them.
 */
package com.solnotor.services.security.provider.db.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solnotor.services.security.provider.db.ASITenantRules;
import com.solnotor.services.security.provider.db.ASIUser;
import com.solnotor.services.security.provider.db.ASIUserAccount;
import com.solnotor.services.security.provider.db.ASIUserAccountProperty;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.junit.Test;

public class ASIUserAccountManagerTest {

    @Test
    public void profileIsFoundOnlyWhenExactlyOneAccountHasTheGuid() throws Exception {
        EntityManagerFactory emf = TestDatabase.open();
        TestDatabase.saveTenant("accounts", new ASITenantRules());
        ASIUser user = TestDatabase.saveUser(ASIUserManager.newUserManager("accounts"), "acct", "abc");
        String guid = "6f1c2a8e-0d4b-4b8e-9a59-2f3e1c7d9b10";
        String shared = "0a7e5c3d-1b2f-4e6a-8c9d-3f4e5a6b7c8d";

        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        ASIUserAccount account = account(em, user, guid, "web");
        ASIUserAccountProperty locale = new ASIUserAccountProperty();
        locale.setUserAccount(account);
        locale.setPropertyName("locale");
        locale.setPropertyValue("en");
        em.persist(locale);
        // Same GUID under two account types: the lookup is expected to yield null for it rather
        // than pick one of them.
        account(em, user, shared, "web");
        account(em, user, shared, "mobile");
        em.getTransaction().commit();
        em.close();

        ASIUserAccountManager am = new ASIUserAccountManager(emf.createEntityManager());
        ASIUserAccount found = am.selectASIUserProfileByID(guid);
        assertEquals(account.getDbId(), found.getDbId());
        // The found account carries its properties keyed by property name.
        assertEquals("en", found.getUserAccountPropertyMap().get("locale").getPropertyValue());
        assertNull(am.selectASIUserProfileByID(shared));
        assertNull(am.selectASIUserProfileByID("missing"));
        emf.close();
    }

    private static ASIUserAccount account(EntityManager em, ASIUser user, String guid, String type) {
        ASIUserAccount account = new ASIUserAccount();
        account.setUser(user);
        account.setAccountId(guid);
        account.setAccountType(type);
        em.persist(account);
        return account;
    }
}
