/*
 * Order matters: the factory goes to both managers before either is created, the tenant and its
 * rules are committed before a user manager is made for that tenant id, and a separate manager
 * reads the results back before the factory is closed.
 */
package com.solnotor.services.security.example;

import com.solnotor.services.security.provider.db.ASIRole;
import com.solnotor.services.security.provider.db.ASITenant;
import com.solnotor.services.security.provider.db.ASITenantRules;
import com.solnotor.services.security.provider.db.ASIUser;
import com.solnotor.services.security.provider.db.mgr.ASITenantManager;
import com.solnotor.services.security.provider.db.mgr.ASIUserManager;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * A caller's part: builds the factory from the shipped persistence unit on H2 in memory, stores a
 * tenant with its rules, a user and a role through the managers and prints what it reads back.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Map<String, String> props = new HashMap<String, String>();
        props.put("javax.persistence.jdbc.driver", "org.h2.Driver");
        // DB_CLOSE_DELAY=-1 keeps the in-memory database for as long as the JVM runs, so the data
        // survives between the connections that the managers open.
        props.put("javax.persistence.jdbc.url", "jdbc:h2:mem:example;MODE=LEGACY;DB_CLOSE_DELAY=-1");
        props.put("javax.persistence.jdbc.user", "sa");
        props.put("javax.persistence.jdbc.password", "");
        // security names the persistence unit; the map adds these connection settings to it.
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("security", props);
        ASITenantManager.setEntityManagerFactory(emf);
        ASIUserManager.setEntityManagerFactory(emf);

        ASITenantManager tenantManager = ASITenantManager.newASITenantManager();
        tenantManager.beginTransaction();
        ASITenant tenant = new ASITenant();
        tenant.setTenantId("acme");
        tenantManager.saveASITenant(tenant);
        ASITenantRules rules = new ASITenantRules();
        rules.setTenant(tenant);
        rules.setMinPasswordLength(8);
        // Takes the algorithm name from ASIUserManager's default constant rather than spelling it
        // out here.
        rules.setPasswordEncryptionAlgorithm(ASIUserManager.SYSTEM_DEFAULT_PASSWORD_ENCRYPTION_ALGORITH);
        tenantManager.saveASITenantRules(rules);
        tenantManager.commitTransaction();
        tenantManager.close();

        // The tenant id must equal the one committed above.
        ASIUserManager userManager = ASIUserManager.newUserManager("acme");
        userManager.beginTransaction();
        ASIUser user = new ASIUser();
        user.setLogin("alice");
        user.setPassword("correct horse");
        userManager.saveNewASIUser(user);
        userManager.commitTransaction();
        ASIRole role = new ASIRole();
        role.setName("auditor");
        // Saved after the commit, with no transaction begun by this code.
        userManager.saveNewASIRole(role);
        userManager.close();

        ASIUserManager reader = ASIUserManager.newUserManager("acme");
        ASIUser readUser = reader.selectASIUserByLogin("alice", "acme");
        System.out.println("tenant: " + readUser.getTenant().getTenantId());
        // Prints the account numbers, which this code never sets, and the stored password with its
        // encryption name, all as read back after saving.
        System.out.println("user: " + readUser.getLogin() + ", account " + readUser.getUserAccountNumber()
                + ", tenant account " + readUser.getTenantUserAccountNumber()
                + ", password " + readUser.getPasswordEncryption() + " " + readUser.getPassword());
        System.out.println("role: " + reader.selectRoleByName("auditor").getName());
        reader.close();
        emf.close();
    }
}
