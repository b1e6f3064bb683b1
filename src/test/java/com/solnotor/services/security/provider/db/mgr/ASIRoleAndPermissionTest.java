/*
 * Tests roles, protected resources and permissions through ASIUserManager, using the tenants roles
 * and resources created once for the class plus a rolerules tenant with caps. The helpers build
 * roles, resources and read permissions without saving them.
 */
package com.solnotor.services.security.provider.db.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solnotor.services.security.provider.db.ASIPermission;
import com.solnotor.services.security.provider.db.ASIProtectedResource;
import com.solnotor.services.security.provider.db.ASIRole;
import com.solnotor.services.security.provider.db.ASITenantRules;
import com.solnotor.services.security.provider.db.ASIUser;
import com.solnotor.services.security.provider.db.ASIUserRole;

import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

public class ASIRoleAndPermissionTest {

    @BeforeClass
    public static void openDatabase() throws Exception {
        TestDatabase.open();
        TestDatabase.saveTenant("roles", new ASITenantRules());
        TestDatabase.saveTenant("resources", new ASITenantRules());
    }

    @Test
    public void rolesAreSavedQueriedUpdatedAndDeleted() throws Exception {
        ASIUserManager um = ASIUserManager.newUserManager("roles");
        ASIRole base = role("base", null);
        um.saveNewASIRole(base);
        ASIRole admin = role("admin", base);
        um.saveNewASIRole(admin);
        um.close();
        // A role in another tenant: selectAllRoles and getCountOfRoles count only this manager's
        // tenant (2), while selectAllTenantRoles spans tenants and so is only bounded below by 3.
        ASIUserManager.newUserManager("resources").saveNewASIRole(role("guest", null));

        ASIUserManager reader = ASIUserManager.newUserManager("roles");
        ASIRole readAdmin = reader.selectRoleByName("admin");
        ASIRole readBase = reader.selectRoleById(base.getId());
        assertEquals("base", readAdmin.getExtendsRole().getName());
        assertEquals(2, reader.selectRoles(Arrays.asList(base.getId(), admin.getId())).size());
        // An empty id list yields null, not an empty list.
        assertNull(reader.selectRoles(Collections.<Long>emptyList()));
        assertEquals(2, reader.selectAllRoles().size());
        assertTrue(reader.selectAllTenantRoles().size() >= 3);
        assertEquals(2, reader.getCountOfRoles());
        // Depth counts the chain admin then base, giving 2.
        assertEquals(2, reader.getCurrentMaxDepthRoleHierarchy(readAdmin));
        // base is extended by admin; admin is extended by nothing.
        assertTrue(reader.isRoleExtended(readBase));
        assertFalse(reader.isRoleExtended(readAdmin));
        assertFalse(reader.isRoleAssoWithUser(readAdmin));
        assertFalse(reader.isRoleAssoWithPermission(readAdmin));

        readAdmin.setDescription("administers");
        reader.updateRole(readAdmin);
        // Read through a fresh manager to see that the update was stored.
        assertEquals("administers", ASIUserManager.newUserManager("roles").selectRoleByName("admin").getDescription());
        // admin has no users, no permissions and no role extending it, so it can be deleted.
        reader.deleteEmptyRole(readAdmin);
        assertNull(reader.selectRoleByName("admin"));
        reader.close();
    }

    @Test
    public void roleRulesRefuseTooManyTooDeepCyclicAndInUse() throws Exception {
        ASITenantRules rules = new ASITenantRules();
        rules.setMaxNumberOfRoles(3);
        rules.setMaxDepthRoleHierarchy(2);
        TestDatabase.saveTenant("rolerules", rules);
        ASIUserManager um = ASIUserManager.newUserManager("rolerules");
        ASIRole top = role("top", null);
        um.saveNewASIRole(top);
        ASIRole middle = role("middle", top);
        um.saveNewASIRole(middle);
        assertThrows(TMSDatabaseException.class, () -> um.saveNewASIRole(role("bottom", middle)));
        ASIRole other = role("other", null);
        um.saveNewASIRole(other);
        assertThrows(TMSDatabaseException.class, () -> um.saveNewASIRole(role("fourth", null)));

        other.setExtendsRole(middle);
        assertThrows(TMSDatabaseException.class, () -> um.updateRole(other));
        // Argument order matters: with top above middle, the pair is cyclic one way only.
        assertTrue(um.isCyclicInheritance(top, middle));
        assertFalse(um.isCyclicInheritance(middle, top));

        ASIUser user = TestDatabase.saveUser(um, "holder", "abc");
        ASIUserRole link = new ASIUserRole();
        link.setUser(user);
        link.setRole(top);
        // The link goes onto the user's set, which saveUserRoleRelationship stores inside a
        // transaction.
        user.setUserRoles(Collections.singleton(link));
        um.beginTransaction();
        um.saveUserRoleRelationship(user);
        um.commitTransaction();
        assertTrue(um.isRoleAssoWithUser(top));
        // top is now held by a user as well as extended by middle, so deleting it is refused.
        assertThrows(TMSDatabaseException.class, () -> um.deleteEmptyRole(top));
    }

    @Test
    public void resourcesAndPermissionsAreSavedQueriedAndDeleted() throws Exception {
        ASIUserManager um = ASIUserManager.newUserManager("resources");
        ASIRole reader = role("reader", null);
        um.saveNewASIRole(reader);
        ASIRole writer = role("writer", null);
        um.saveNewASIRole(writer);
        um.beginTransaction();
        ASIProtectedResource api = resource(um, "/api");
        um.saveASIProtectedResource(api);
        ASIProtectedResource web = resource(um, "/web");
        um.saveASIProtectedResource(web);
        ASIPermission readApi = permission(reader, api);
        um.saveASIPermision(readApi);
        um.saveASIPermision(permission(reader, web));
        um.saveASIPermision(permission(writer, api));
        um.commitTransaction();
        um.close();

        ASIUserManager pm = ASIUserManager.newUserManager("resources");
        api = pm.selectASIProtectedResourceByURI("/api");
        web = pm.selectASIProtectedResourceByID(web.getId());
        reader = pm.selectRoleByName("reader");
        writer = pm.selectRoleByName("writer");
        assertEquals(2, pm.selectAllProtectedResources().size());
        assertTrue(pm.selectASIPermisssionById(readApi.getId()).getRead());
        // A null resource or role widens the match: api alone gives 2 (reader, writer), reader
        // alone gives 2 (api, web), neither gives all 3.
        assertEquals(1, pm.selectAllASIPermisssions(api, reader).size());
        assertEquals(2, pm.selectAllASIPermisssions(api, null).size());
        assertEquals(2, pm.selectAllASIPermisssions(null, reader).size());
        assertEquals(3, pm.selectAllASIPermisssions(null, null).size());
        assertEquals(2, pm.selectAllPermissionIdsByResource(api).size());
        assertEquals(2, pm.selectAllPermissionIdsByRole(reader).size());
        assertEquals(api.getId(), pm.selectASIPermisssionByRole(writer).get(0).getResource().getId());
        assertTrue(pm.isRoleAssoWithPermission(writer));

        pm.beginTransaction();
        // A second /api in the same tenant is refused, and the transaction is then aborted.
        assertThrows(TMSDatabaseException.class, () -> pm.saveASIProtectedResource(resource(pm, "/api")));
        pm.abortTransaction();
        // /web still has reader's permission, so deleting it is refused.
        assertThrows(TMSDatabaseException.class, () -> pm.deleteProtectedResource(pm.selectASIProtectedResourceByURI("/web")));
        pm.close();

        ASIUserManager deleter = ASIUserManager.newUserManager("resources");
        deleter.beginTransaction();
        // Removing its single permission first lets the delete below succeed, leaving 2
        // permissions for the tenant.
        for (ASIPermission permission : deleter.selectALLPermissionsByResource(deleter.selectASIProtectedResourceByURI("/web"))) {
            deleter.deleteASIPermission(permission);
        }
        deleter.commitTransaction();
        deleter.deleteProtectedResource(deleter.selectASIProtectedResourceByURI("/web"));
        assertNull(deleter.selectASIProtectedResourceByURI("/web"));
        assertEquals(2, deleter.selectALLPermissionsByTenant().size());
        deleter.close();
    }

    private static ASIRole role(String name, ASIRole extendsRole) {
        ASIRole role = new ASIRole();
        role.setName(name);
        role.setExtendsRole(extendsRole);
        return role;
    }

    /**
     * Builds without saving, unlike the helper of the same name in the organization test.
     */
    private static ASIProtectedResource resource(ASIUserManager um, String uri) {
        ASIProtectedResource resource = new ASIProtectedResource();
        resource.setUri(uri);
        resource.setTenant(um.getTenant("resources"));
        return resource;
    }

    /**
     * Every permission made here grants read, which the test checks on readApi.
     */
    private static ASIPermission permission(ASIRole role, ASIProtectedResource resource) {
        ASIPermission permission = new ASIPermission();
        permission.setRole(role);
        permission.setResource(resource);
        permission.setRead(true);
        return permission;
    }
}
