/*
 * Gives each test a fresh in-memory database and writes tenants and users in transactions of their
 * own. open points both managers' static factories at the new database, so every manager created
 * afterwards uses it until the next call to open.
 */
package com.solnotor.services.security.provider.db.mgr;

import com.solnotor.services.security.provider.db.ASITenant;
import com.solnotor.services.security.provider.db.ASITenantRules;
import com.solnotor.services.security.provider.db.ASIUser;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Opens the shipped persistence unit on a new H2 database in memory and stores tenants and users
 * through the managers, as a caller does.
 */
public final class TestDatabase {

    /**
     * Counter appended to the database name so each call to open gets a database of its own.
     */
    private static int databases;

    /** A factory on a new database, set on ASITenantManager and ASIUserManager. */
    public static EntityManagerFactory open() {
        Map<String, String> props = new HashMap<String, String>();
        props.put("javax.persistence.jdbc.driver", "org.h2.Driver");
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, so
        // data survives between entity managers.
        props.put("javax.persistence.jdbc.url", "jdbc:h2:mem:test" + (++databases) + ";MODE=LEGACY;DB_CLOSE_DELAY=-1");
        props.put("javax.persistence.jdbc.user", "sa");
        props.put("javax.persistence.jdbc.password", "");
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("security", props);
        ASITenantManager.setEntityManagerFactory(emf);
        ASIUserManager.setEntityManagerFactory(emf);
        return emf;
    }

    public static ASITenant saveTenant(String tenantId, ASITenantRules rules) throws TMSDatabaseException {
        ASITenantManager tm = ASITenantManager.newTenantManager();
        tm.beginTransaction();
        ASITenant tenant = new ASITenant();
        tenant.setTenantId(tenantId);
        tm.saveASITenant(tenant);
        // The rules point at the tenant saved just before, and both are committed together.
        rules.setTenant(tenant);
        tm.saveASITenantRules(rules);
        tm.commitTransaction();
        tm.close();
        return tenant;
    }

    public static ASIUser saveUser(ASIUserManager um, String login, String password) throws TMSDatabaseException {
        ASIUser user = new ASIUser();
        user.setLogin(login);
        user.setPassword(password);
        um.beginTransaction();
        try {
            um.saveNewASIUser(user);
            um.commitTransaction();
        } finally {
            if (um.getEntityManager().getTransaction().isActive()) {
                um.abortTransaction();
            }
        }
        // The same object comes back, with the tenant and numbers the manager filled in on save.
        return user;
    }
}
