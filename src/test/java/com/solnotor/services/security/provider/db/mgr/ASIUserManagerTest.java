/*
 * Exercises the user manager against one in-memory database opened once before all tests. Tenant
 * "users" hashes passwords by its system default, and tenant "others" keeps default rules. Each
 * test builds managers bound to a tenant, writes inside begin/commit pairs, closes them and reads
 * back through a new manager, so results come from the database. The checks cover per-tenant
 * lookups, account number formats, tenant limits on users and password length, digests, role and
 * principal links and their deletion, and user properties.
 */
package com.solnotor.services.security.provider.db.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solnotor.services.security.provider.db.ASIPrincipal;
import com.solnotor.services.security.provider.db.ASIRole;
import com.solnotor.services.security.provider.db.ASITenantRules;
import com.solnotor.services.security.provider.db.ASIUser;
import com.solnotor.services.security.provider.db.ASIUserPrincipal;
import com.solnotor.services.security.provider.db.ASIUserProperty;
import com.solnotor.services.security.provider.db.ASIUserRole;
import com.solnotor.services.security.provider.db.DisabledAccountCode;
import com.solnotor.services.security.provider.db.InactiveAccountCode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManagerFactory;

import org.junit.BeforeClass;
import org.junit.Test;

public class ASIUserManagerTest {

    /**
     * Expected stored value for password "abc" under SHA-256, as the digest test below confirms
     * through encryptPassword.
     */
    private static final String SHA256_OF_ABC = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";

    /**
     * Set once in openDatabase and shared by every test, so users saved by one test stay visible
     * to the others.
     */
    private static EntityManagerFactory emf;

    @BeforeClass
    public static void openDatabase() throws Exception {
        emf = TestDatabase.open();
        ASITenantRules rules = new ASITenantRules();
        // The tests below show this setting stores hex digests and records "SHA-256" as the user's
        // encryption.
        rules.setPasswordEncryptionAlgorithm("system_default");
        TestDatabase.saveTenant("users", rules);
        TestDatabase.saveTenant("others", new ASITenantRules());
    }

    @Test
    public void savedUsersAreReadBackPerTenant() throws Exception {
        ASIUser ann = TestDatabase.saveUser(ASIUserManager.newUserManager("users"), "ann", "abc");
        TestDatabase.saveUser(ASIUserManager.newUserManager("others"), "otto", "secret");

        ASIUserManager um = ASIUserManager.newUserManager("others");
        // Tenant "others" holds only otto here, so both the list and the count are scoped to the
        // manager's tenant.
        assertEquals(1, um.selectAllUsers().size());
        assertEquals(1, um.getCountOfUsers());
        um.close();
        um = ASIUserManager.newUserManager("users");
        ASIUser read = um.selectASIUserByLogin("ann");
        assertEquals("SHA-256", read.getPasswordEncryption());
        assertEquals(SHA256_OF_ABC, read.getPassword());
        assertEquals("users", read.getTenant().getTenantId());
        // The user account number is the user number zero-padded to ten digits, for example 42
        // gives 0000000042.
        assertEquals(String.format("%010d", ann.getAsiUserNumber().getUserNum()), read.getUserAccountNumber());
        assertEquals(ann.getId(), um.selectASIUserByLogin("ann", "users").getId());
        // The two-argument lookup names the tenant explicitly, so ann is not found under "others".
        assertNull(um.selectASIUserByLogin("ann", "others"));
        assertEquals("ann", um.selectASIUserByID(ann.getId()).getLogin());
        assertEquals(um.getCountOfUsers(), um.selectAllUsers().size());
        // Unlike selectAllUsers this spans tenants, so it sees at least ann and otto.
        assertTrue(um.selectAllTenantsUsers().size() >= 2);
        // The login list crosses tenants; "nobody" matches no user, leaving two results.
        assertEquals(2, um.selectMultipleUsersByLogin(Arrays.asList("ann", "otto", "nobody")).size());
        um.close();
    }

    @Test
    public void userManagerIsRefusedWithoutAKnownTenant() {
        // A null tenant id and one with no saved tenant are both refused when the manager is
        // created, not on its first query.
        assertThrows(IllegalStateException.class, () -> ASIUserManager.newUserManager(null));
        assertThrows(IllegalStateException.class, () -> ASIUserManager.newUserManager("unknown"));
    }

    @Test
    public void tenantAccountNumberSeparatesOnlyNumbersOfMoreThanFiveDigits() throws Exception {
        ASIUserManager um = ASIUserManager.newUserManager("users");
        ASIUser small = TestDatabase.saveUser(um, "small", "abc");
        int tenantNum = small.getTenant().getAsiTenantNumber().getTenantNum();
        // While tenant and user numbers are small, each is zero-padded to five digits and the two
        // are joined.
        assertEquals(String.format("%05d%05d", tenantNum, small.getAsiUserNumber().getUserNum()),
                small.getTenantUserAccountNumber());

        // Moving every row of the sequence table to 12344 pushes the next numbers up, and the
        // expected value becomes the two numbers joined with no padding or separator.
        setSequences(um, 12344);
        TestDatabase.saveTenant("five", new ASITenantRules());
        ASIUser five = TestDatabase.saveUser(ASIUserManager.newUserManager("five"), "five", "abc");
        assertEquals(five.getTenant().getAsiTenantNumber().getTenantNum() + "" + five.getAsiUserNumber().getUserNum(),
                five.getTenantUserAccountNumber());

        // At 123456 the new user number exceeds 99999, which the next assertion checks with the
        // expected string as its message; the account number then joins tenant and user number
        // with an underscore.
        setSequences(um, 123456);
        TestDatabase.saveTenant("long", new ASITenantRules());
        ASIUser big = TestDatabase.saveUser(ASIUserManager.newUserManager("long"), "big", "abc");
        ASIUser read = ASIUserManager.newUserManager("long").selectASIUserByLogin("big");
        String expected = read.getTenant().getAsiTenantNumber().getTenantNum() + "_" + read.getAsiUserNumber().getUserNum();
        assertTrue(expected, big.getAsiUserNumber().getUserNum() > 99999);
        assertEquals(expected, read.getTenantUserAccountNumber());
    }

    @Test
    public void tenantRulesLimitUsersAndPasswords() throws Exception {
        ASITenantRules rules = new ASITenantRules();
        rules.setMaxNumberOfUsers(1);
        rules.setMinPasswordLength(4);
        rules.setPasswordEncryptionAlgorithm("MD5");
        TestDatabase.saveTenant("strict", rules);
        ASIUserManager um = ASIUserManager.newUserManager("strict");
        // "abc" is shorter than the minimum of four and is rejected; saveUser rolls the
        // transaction back, so the same manager can still save the next user.
        assertThrows(TMSDatabaseException.class, () -> TestDatabase.saveUser(um, "shortpw", "abc"));
        ASIUser md5 = TestDatabase.saveUser(um, "md5", "abcd");
        // The MD5 setting stores a hex digest, compared here with a fixed expected value.
        assertEquals("e2581180b5e9b1b1de8b31c54642eb59", md5.getPassword());
        // The failed save did not count, so md5 is the single allowed user and a second is refused
        // even with a long enough password.
        assertThrows(TMSDatabaseException.class, () -> TestDatabase.saveUser(um, "second", "abcdef"));

        ASITenantRules plain = new ASITenantRules();
        plain.setPasswordEncryptionAlgorithm("none");
        TestDatabase.saveTenant("plain", plain);
        ASIUser clear = TestDatabase.saveUser(ASIUserManager.newUserManager("plain"), "clear", "abc");
        // "none" stores the password as given and leaves the encryption field null; the empty
        // algorithm below also leaves it unhashed.
        assertNull(clear.getPasswordEncryption());
        assertEquals("abc", clear.getPassword());

        ASITenantRules blank = new ASITenantRules();
        blank.setPasswordEncryptionAlgorithm("");
        TestDatabase.saveTenant("blank", blank);
        assertEquals("abc", TestDatabase.saveUser(ASIUserManager.newUserManager("blank"), "unhashed", "abc").getPassword());
    }

    @Test
    public void passwordsAreEncryptedAsHexDigests() throws Exception {
        ASIUserManager um = ASIUserManager.newUserManager("users");
        assertEquals(SHA256_OF_ABC, um.encryptPassword("SHA-256", "abc"));
        // An empty algorithm name yields an empty result instead of a digest, while an unknown
        // name fails with the manager's own exception.
        assertEquals("", um.encryptPassword("", "abc"));
        assertThrows(TMSDatabaseException.class, () -> um.encryptPassword("NO-SUCH-DIGEST", "abc"));
    }

    @Test
    public void userIsUpdatedWithRolesAndDeletedWithItsLinks() throws Exception {
        ASIUserManager um = ASIUserManager.newUserManager("users");
        TestDatabase.saveUser(um, "carl", "abc");
        ASIRole role = new ASIRole();
        role.setName("clerk");
        um.saveNewASIRole(role);
        // Links a USER principal to carl so the later delete can be seen to remove it too.
        um.saveNewPrincipals(um.selectASIUserByLogin("carl"), Arrays.asList(link(principal("USER", "carl"))));

        // The status changes and the new role link are saved inside one explicit transaction.
        um.beginTransaction();
        ASIUser carl = um.selectASIUserByLogin("carl");
        carl.setDisabledReason(DisabledAccountCode.SUSPECTED_ABUSE);
        carl.setInactiveStatusCode(InactiveAccountCode.MUST_EXCEPT_EULA);
        ASIUserRole userRole = new ASIUserRole();
        userRole.setUser(carl);
        userRole.setRole(role);
        carl.setUserRoles(Collections.singleton(userRole));
        um.saveUpdatedASIUser(carl);
        um.commitTransaction();
        um.close();

        ASIUserManager reader = ASIUserManager.newUserManager("users");
        carl = reader.selectASIUserByLogin("carl");
        assertEquals(DisabledAccountCode.SUSPECTED_ABUSE, carl.getDisabledReason());
        // A disabled reason makes isEnabled false, just as an inactive status code makes isActive
        // false.
        assertFalse(carl.isEnabled());
        assertEquals(InactiveAccountCode.MUST_EXCEPT_EULA, carl.getInactiveStatusCode());
        assertFalse(carl.isActive());
        // The update kept the stored hash of "abc" as it was rather than hashing it again.
        assertEquals(SHA256_OF_ABC, carl.getPassword());
        assertEquals("clerk", carl.getUserRoles().iterator().next().getRole().getName());
        assertTrue(reader.isRoleAssoWithUser(role));
        reader.beginTransaction();
        // A changed password is hashed on update, as the SHA-256 comparison after commit shows,
        // and the role link is removed in the same transaction.
        carl.setPassword("abcd");
        reader.saveUpdatedASIUser(carl);
        reader.deleteUserRole(carl.getUserRoles().iterator().next());
        reader.commitTransaction();
        reader.close();

        ASIUserManager deleter = ASIUserManager.newUserManager("users");
        assertEquals(deleter.encryptPassword("SHA-256", "abcd"), deleter.selectASIUserByLogin("carl").getPassword());
        // With its only user link deleted, the role is no longer associated with any user.
        assertFalse(deleter.isRoleAssoWithUser(role));
        TestDatabase.saveUser(ASIUserManager.newUserManager("others"), "olga", "abc");
        // olga belongs to tenant "others", so a manager on "users" refuses to delete her and she
        // remains.
        assertThrows(TMSDatabaseException.class, () -> deleter.deleteUserByLogin("olga"));
        assertNotNull(deleter.selectASIUserByLogin("olga"));
        deleter.deleteUserByLogin("carl");
        assertNull(deleter.selectASIUserByLogin("carl"));
        // Deleting carl also removed the USER principal linked to him, and a second delete fails
        // because the login is gone.
        assertTrue(deleter.selectASIPrincipalByPrincipalType("USER", "carl").isEmpty());
        assertThrows(TMSDatabaseException.class, () -> deleter.deleteUserByLogin("carl"));
    }

    @Test
    public void sharedPrincipalGoesOnlyWithItsLastUserLink() throws Exception {
        ASIUserManager um = ASIUserManager.newUserManager("users");
        ASIUser dora = TestDatabase.saveUser(um, "dora", "abc");
        ASIUser eve = TestDatabase.saveUser(um, "eve", "abc");
        ASIPrincipal staff = principal("GROUP", "staff");
        // The same principal object is linked to two users; the lookup below finds a single row,
        // so the second link reuses it.
        um.saveNewPrincipals(dora, Arrays.asList(link(staff)));
        um.saveNewPrincipals(eve, Arrays.asList(link(staff)));
        ASIPrincipal loose = principal("GROUP", "loose");
        um.beginTransaction();
        // A principal saved with no user link, still readable by its id.
        um.saveASIPrincipal(loose);
        um.commitTransaction();
        um.close();

        ASIUserManager reader = ASIUserManager.newUserManager("users");
        List<ASIPrincipal> found = reader.selectASIPrincipalByPrincipalType("GROUP", "staff");
        assertEquals(1, found.size());
        assertEquals(staff.getId(), found.get(0).getId());
        assertEquals("loose", reader.selectASIPrincipalById(loose.getId()).getName());
        // Removing dora's link keeps staff because eve still links to it; removing eve's, the last
        // link, deletes the principal as well.
        reader.deletePrincipal(reader.selectASIUserByLogin("dora").getUserPrincipals().iterator().next());
        reader.close();

        ASIUserManager second = ASIUserManager.newUserManager("users");
        assertNotNull(second.selectASIPrincipalById(staff.getId()));
        second.deletePrincipal(second.selectASIUserByLogin("eve").getUserPrincipals().iterator().next());
        assertNull(second.selectASIPrincipalById(staff.getId()));
        second.close();
    }

    @Test
    public void userPropertyIsInsertedThenUpdatedByNameIgnoringCase() throws Exception {
        ASIUserManager um = ASIUserManager.newUserManager("users");
        ASIUser fay = TestDatabase.saveUser(um, "fay", "abc");
        // Property names match ignoring case, so "color" overwrites the value stored as "Color",
        // while "size" adds a second row.
        um.updateASIUserProperty(fay, "Color", "red");
        um.updateASIUserProperty(fay, "color", "blue");
        um.updateASIUserProperty(fay, "size", "L");
        um.close();

        // Read through a new entity manager from the shared factory, bypassing the manager, and
        // ordered by name so the color row comes first.
        List<?> properties = emf.createEntityManager()
                .createQuery("select p from ASIUserProperty p where p.user.login = ?1 order by p.propertyName")
                .setParameter(1, "fay").getResultList();
        assertEquals(2, properties.size());
        assertEquals("blue", ((ASIUserProperty) properties.get(0)).getPropertyValue());
        assertEquals("L", ((ASIUserProperty) properties.get(1)).getPropertyValue());
    }

    /**
     * Sets every row of the sequence table, so both the tenant and user number generators continue
     * from count.
     */
    private static void setSequences(ASIUserManager um, int count) {
        um.beginTransaction();
        um.getEntityManager().createNativeQuery("update ASI_SEQUENCE set SEQ_COUNT = ?1")
                .setParameter(1, count).executeUpdate();
        um.commitTransaction();
    }

    private static ASIPrincipal principal(String type, String name) {
        ASIPrincipal principal = new ASIPrincipal();
        principal.setPrincipalType(type);
        principal.setName(name);
        return principal;
    }

    /**
     * Only the principal is set; the user is passed separately to saveNewPrincipals.
     */
    private static ASIUserPrincipal link(ASIPrincipal principal) {
        ASIUserPrincipal link = new ASIUserPrincipal();
        link.setPrincipal(principal);
        return link;
    }
}
