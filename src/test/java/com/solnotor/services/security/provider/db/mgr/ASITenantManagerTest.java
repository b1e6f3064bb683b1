/*
 * Tests ASITenantManager lookups and saves: a tenant saved through TestDatabase together with its
 * rules, number and organization row; the errors for an unknown tenant id and for saves that break
 * constraints; and tenant properties found by tenant, namespace and id, then deleted.
 */
package com.solnotor.services.security.provider.db.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solnotor.services.security.provider.db.ASITenant;
import com.solnotor.services.security.provider.db.ASITenantProperty;
import com.solnotor.services.security.provider.db.ASITenantRules;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ASITenantManagerTest {

    @BeforeClass
    public static void openDatabase() {
        TestDatabase.open();
    }

    @Test
    public void tenantIsSavedWithItsNumberOrgAndRules() throws Exception {
        ASITenantRules rules = new ASITenantRules();
        rules.setMaxNumberOfUsers(3);
        ASITenant saved = TestDatabase.saveTenant("acme", rules);

        ASITenantManager tm = ASITenantManager.newASITenantManager();
        ASITenant tenant = tm.lookupTenantByTenantID("acme");
        assertEquals(saved.getId(), tenant.getId());
        assertEquals(saved.getAsiTenantNumber().getTenantNum(), tenant.getAsiTenantNumber().getTenantNum());
        // A JPQL count returns a Long, hence 1L; saving a tenant is expected to create exactly one
        // ASITenantOrg for it.
        assertEquals(1L, tm.getEntityManager().createQuery("select count(o) from ASITenantOrg o where o.tenant = ?1")
                .setParameter(1, tenant).getSingleResult());
        assertEquals(3, tenant.getTenantRules().getMaxNumberOfUsers());
        assertEquals(3, tm.lookupTenantRulesByID(rules.getId()).getMaxNumberOfUsers());
        // The same manager is expected to return the identical instance for the same id, not just
        // an equal one.
        assertSame(tenant, tm.lookupTenantByID(saved.getId()));
        // Lookup by numeric id gives null for an unknown id, whereas lookup by tenant id throws,
        // as the next test shows.
        assertNull(tm.lookupTenantByID(-1));
        assertTrue(tm.selectAllASITenant().contains(tenant));
        tm.close();
    }

    @Test
    public void missingTenantAndFailedSavesAreReported() throws Exception {
        ASITenantManager tm = ASITenantManager.newTenantManager();
        assertThrows(IllegalStateException.class, () -> tm.lookupTenantByTenantID("nobody"));

        TestDatabase.saveTenant("taken", new ASITenantRules());
        ASITenant duplicate = new ASITenant();
        duplicate.setTenantId("taken");
        tm.beginTransaction();
        // taken already exists; the rules and the property have no tenant set, and the property
        // also lacks the name and value its columns require, so all three saves fail.
        assertThrows(TMSDatabaseException.class, () -> tm.saveASITenant(duplicate));
        assertThrows(TMSDatabaseException.class, () -> tm.saveASITenantRules(new ASITenantRules()));
        assertThrows(TMSDatabaseException.class, () -> tm.saveASITenantProperty(new ASITenantProperty()));
        tm.abortTransaction();
        tm.close();
    }

    @Test
    public void tenantPropertiesAreFoundByTenantNamespaceAndId() throws Exception {
        TestDatabase.saveTenant("props", new ASITenantRules());
        ASITenantManager tm = ASITenantManager.newTenantManager();
        ASITenant tenant = tm.lookupTenantByTenantID("props");
        tm.beginTransaction();
        // Two namespaces with one property each, so the lookup for ui finds only theme.
        ASITenantProperty host = property(tenant, "mail", "host", "smtp.local");
        tm.saveASITenantProperty(host);
        tm.saveASITenantProperty(property(tenant, "ui", "theme", "dark"));
        tm.commitTransaction();
        tm.close();

        ASITenantManager reader = ASITenantManager.newTenantManager();
        tenant = reader.lookupTenantByTenantID("props");
        assertEquals(2, reader.lookupTenantPropertiesByTenant(tenant).size());
        List<ASITenantProperty> ui = reader.lookupTenantPropertiesByTenantandPropNS(tenant, "ui");
        assertEquals(1, ui.size());
        assertEquals("dark", ui.get(0).getPropertyValue());
        ASITenantProperty read = reader.lookupTenantPropertyByID(host.getId());
        assertEquals("smtp.local", read.getPropertyValue());

        reader.beginTransaction();
        reader.deleteASITenantProperty(read);
        reader.commitTransaction();
        // After the delete, the id lookup gives null and one property remains for the tenant.
        assertNull(reader.lookupTenantPropertyByID(host.getId()));
        assertEquals(1, reader.lookupTenantPropertiesByTenant(tenant).size());
        reader.close();
    }

    private static ASITenantProperty property(ASITenant tenant, String namespace, String name, String value) {
        ASITenantProperty property = new ASITenantProperty();
        property.setTenant(tenant);
        property.setNamespace(namespace);
        property.setPropertyName(name);
        property.setPropertyValue(value);
        return property;
    }
}
