/*
 * Tests the organization-unit part of ASIUserManager: building a unit tree with a tenant root,
 * tenant rules that cap unit count and depth, linking users and protected resources to units, and
 * sharing rules that allow or refuse a second unit. Each test uses its own tenant id. The helpers
 * at the end build units, members and links without saving them, except resource(), which saves.
 */
package com.solnotor.services.security.provider.db.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solnotor.services.security.provider.db.ASIOrganizationMember;
import com.solnotor.services.security.provider.db.ASIOrganizationResource;
import com.solnotor.services.security.provider.db.ASIOrganizationUnit;
import com.solnotor.services.security.provider.db.ASIProtectedResource;
import com.solnotor.services.security.provider.db.ASITenantRules;
import com.solnotor.services.security.provider.db.ASIUser;

import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

public class ASIOrganizationTest {

    @BeforeClass
    public static void openDatabase() {
        TestDatabase.open();
    }

    @Test
    public void organizationUnitsFormATreeUnderTheTenantRoot() throws Exception {
        TestDatabase.saveTenant("orgs", new ASITenantRules());
        ASIUserManager um = ASIUserManager.newUserManager("orgs");
        um.beginTransaction();
        ASIOrganizationUnit root = unit("root", null);
        um.saveNewASIOrganizationUnit(root);
        ASIOrganizationUnit sales = unit("sales", root);
        um.saveNewASIOrganizationUnit(sales);
        ASIOrganizationUnit spare = unit("spare", null);
        um.saveASIOrganizationUnit(spare);
        // The root is set on the tenant entity returned by getTenant and reaches the database
        // through this commit, as the reader's getRootOrganizationUnit check shows.
        um.getTenant("orgs").setRootOrganizationUnit(root);
        um.commitTransaction();
        um.beginTransaction();
        um.deleteASIOrganizationUnit(spare);
        sales.setDescription("field sales");
        um.saveUpdatedASIOrganizationUnit(sales);
        um.commitTransaction();
        um.close();

        ASIUserManager reader = ASIUserManager.newUserManager("orgs");
        ASIOrganizationUnit readSales = reader.selectASIOrganizationUnitByID(sales.getId());
        assertEquals("field sales", readSales.getDescription());
        assertEquals("root", readSales.getParentOrganization().getName());
        assertNull(reader.selectASIOrganizationUnitByID(spare.getId()));
        // Two units remain after spare's delete: root and sales.
        assertEquals(2, reader.selectAllASIOrganizationUnit().size());
        assertEquals(root.getId(), reader.selectTenantRootOrganizationUnit().getId());
        assertEquals(root.getId(), reader.getTenant("orgs").getRootOrganizationUnit().getId());
        // Argument order matters: with root above sales, (root, sales) is reported as cyclic and
        // (sales, root) is not.
        assertTrue(reader.isCyclicDependency(readSales.getParentOrganization(), readSales));
        assertFalse(reader.isCyclicDependency(readSales, readSales.getParentOrganization()));
        reader.close();
    }

    @Test
    public void tenantRulesLimitOrganizationUnitCountAndDepth() throws Exception {
        ASITenantRules rules = new ASITenantRules();
        rules.setMaxNumberOfOrganizaionUnits(3);
        rules.setMaxDepthOrganizationHierarchy(2);
        TestDatabase.saveTenant("orgrules", rules);
        ASIUserManager um = ASIUserManager.newUserManager("orgrules");
        um.beginTransaction();
        ASIOrganizationUnit top = unit("top", null);
        um.saveNewASIOrganizationUnit(top);
        ASIOrganizationUnit middle = unit("middle", top);
        um.saveNewASIOrganizationUnit(middle);
        assertThrows(TMSDatabaseException.class, () -> um.saveNewASIOrganizationUnit(unit("bottom", middle)));
        ASIOrganizationUnit side = unit("side", null);
        // The manager keeps working in the same transaction after a refused save.
        um.saveNewASIOrganizationUnit(side);
        assertThrows(TMSDatabaseException.class, () -> um.saveNewASIOrganizationUnit(unit("fourth", null)));
        side.setParentOrganization(middle);
        assertThrows(TMSDatabaseException.class, () -> um.saveUpdatedASIOrganizationUnit(side));
        um.abortTransaction();
    }

    @Test
    public void membersAndResourcesAreLinkedQueriedAndRemoved() throws Exception {
        TestDatabase.saveTenant("members", new ASITenantRules());
        ASIUserManager um = ASIUserManager.newUserManager("members");
        // The user is saved through TestDatabase.saveUser before this test begins its own
        // transaction.
        ASIUser user = TestDatabase.saveUser(um, "mia", "abc");
        um.beginTransaction();
        ASIOrganizationUnit unit = unit("ops", null);
        um.saveNewASIOrganizationUnit(unit);
        ASIProtectedResource resource = resource(um, "/ops", "members");
        ASIOrganizationMember member = member(user, unit);
        um.saveASIOrganizationMember(member);
        ASIOrganizationResource orgResource = orgResource(resource, unit);
        um.saveASIOrganizationResource(orgResource);
        um.commitTransaction();
        um.close();

        ASIUserManager reader = ASIUserManager.newUserManager("members");
        // Reloads the unit through the reader so the queries below use the reader's own instance.
        unit = reader.selectASIOrganizationUnitByID(unit.getId());
        assertEquals("mia", reader.selectASIOrgMemberById(member.getId()).getUser().getLogin());
        assertEquals("/ops", reader.selectASIOrgResourceById(orgResource.getId()).getResource().getUri());
        assertEquals(1, reader.selectASIOrganizationMembersByOrg(unit).size());
        assertEquals(1, reader.selectASIOrganizationResourcesByOrg(unit).size());
        // The id lists hold Long, and the cast selects assertEquals(long, long) instead of the
        // Object overload.
        assertEquals(member.getId(), (long) reader.selectAllMemberIds(unit).get(0));
        assertEquals(orgResource.getId(), (long) reader.selectAllResourceIds(unit).get(0));
        assertEquals(unit.getId(), reader.selectAllMembersForUser(reader.selectASIUserByLogin("mia")).get(0).getOrganization().getId());

        reader.beginTransaction();
        // Each link is selected again through the reader and deleted inside one transaction.
        reader.deleteASIOrgMember(reader.selectASIOrgMemberById(member.getId()));
        reader.deleteASIOrgResource(reader.selectASIOrgResourceById(orgResource.getId()));
        reader.commitTransaction();
        assertTrue(reader.selectAllMemberIds(unit).isEmpty());
        assertTrue(reader.selectAllResourceIds(unit).isEmpty());
        reader.close();
    }

    @Test
    public void sharingRulesDecideWhetherAUserOrResourceJoinsASecondUnit() throws Exception {
        TestDatabase.saveTenant("private", new ASITenantRules());
        ASITenantRules sharing = new ASITenantRules();
        sharing.setCanShareMembers(true);
        sharing.setCanShareResources(true);
        TestDatabase.saveTenant("sharing", sharing);

        for (String tenantId : new String[] { "private", "sharing" }) {
            ASIUserManager um = ASIUserManager.newUserManager(tenantId);
            // Login and URI carry the tenant id, so the two passes never repeat either of them.
            ASIUser user = TestDatabase.saveUser(um, "user-" + tenantId, "abc");
            um.beginTransaction();
            ASIOrganizationUnit first = unit("first", null);
            um.saveNewASIOrganizationUnit(first);
            ASIOrganizationUnit second = unit("second", null);
            um.saveNewASIOrganizationUnit(second);
            ASIProtectedResource resource = resource(um, "/shared-" + tenantId, tenantId);
            um.saveASIOrganizationMember(member(user, first));
            um.saveASIOrganizationResource(orgResource(resource, first));
            if ("private".equals(tenantId)) {
                // Default rules refuse a user or resource that already belongs to another unit.
                assertThrows(TMSDatabaseException.class, () -> um.saveASIOrganizationMember(member(user, second)));
                assertThrows(TMSDatabaseException.class, () -> um.saveASIOrganizationResource(orgResource(resource, second)));
            } else {
                um.saveASIOrganizationMember(member(user, second));
                um.saveASIOrganizationResource(orgResource(resource, second));
                // The user now belongs to both first and second.
                assertEquals(2, um.selectAllMembersForUser(user).size());
            }
            // Nothing is committed; the assertions run inside the still open transaction.
            um.abortTransaction();
            um.close();
        }
    }

    /**
     * Gives each unit a fresh random GUID and sets its name and parent, leaving the save to the
     * caller; a null parent leaves the unit without one.
     */
    private static ASIOrganizationUnit unit(String name, ASIOrganizationUnit parent) {
        ASIOrganizationUnit unit = new ASIOrganizationUnit();
        unit.setGuid(UUID.randomUUID().toString());
        unit.setName(name);
        unit.setParentOrganization(parent);
        return unit;
    }

    /**
     * Unlike the other helpers this one saves, taking the tenant from the manager by id.
     */
    private static ASIProtectedResource resource(ASIUserManager um, String uri, String tenantId) throws TMSDatabaseException {
        ASIProtectedResource resource = new ASIProtectedResource();
        resource.setUri(uri);
        resource.setTenant(um.getTenant(tenantId));
        um.saveASIProtectedResource(resource);
        return resource;
    }

    /**
     * Builds an unsaved link; the caller stores it through saveASIOrganizationMember.
     */
    private static ASIOrganizationMember member(ASIUser user, ASIOrganizationUnit unit) {
        ASIOrganizationMember member = new ASIOrganizationMember();
        member.setUser(user);
        member.setOrganization(unit);
        return member;
    }

    private static ASIOrganizationResource orgResource(ASIProtectedResource resource, ASIOrganizationUnit unit) {
        ASIOrganizationResource orgResource = new ASIOrganizationResource();
        orgResource.setResource(resource);
        orgResource.setOrganization(unit);
        return orgResource;
    }
}
