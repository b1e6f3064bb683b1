/*
 * Stores and looks up one tenant's users, roles, principals, permissions, protected resources,
 * organization units and user properties through a JPA EntityManager, and checks the tenant's
 * ASITenantRules limits before writing. A caller first sets the shared EntityManagerFactory, then
 * gets a manager from newUserManager, which opens a fresh EntityManager and resolves the tenant
 * once; tenant-scoped queries and new users, roles and organization units all use that tenant.
 * Deletes, role saves, principal saves and property updates open, commit and on failure roll back
 * their own transaction, wrapping the error in TMSDatabaseException. The other writes only persist
 * or remove, so the caller must surround them with beginTransaction and commitTransaction and
 * finally call close.
 */
package com.solnotor.services.security.provider.db.mgr;

import com.solnotor.services.security.provider.db.ASIOrganizationMember;
import com.solnotor.services.security.provider.db.ASIOrganizationResource;
import com.solnotor.services.security.provider.db.ASIOrganizationUnit;
import com.solnotor.services.security.provider.db.ASIPermission;
import com.solnotor.services.security.provider.db.ASIPrincipal;
import com.solnotor.services.security.provider.db.ASIProtectedResource;
import com.solnotor.services.security.provider.db.ASIRole;
import com.solnotor.services.security.provider.db.ASITenant;
import com.solnotor.services.security.provider.db.ASITenantRules;
import com.solnotor.services.security.provider.db.ASIUser;
import com.solnotor.services.security.provider.db.ASIUserPrincipal;
import com.solnotor.services.security.provider.db.ASIUserProperty;
import com.solnotor.services.security.provider.db.ASIUserRole;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.FlushModeType;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceException;
import javax.persistence.Query;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class provides the business logic for managing data in the tables of
 * the ASI User Service Database. The methods to perform a variety of tasks such
 * as selecting a record from a database table, inserting a new record,
 * updating, and deleting are found in this class. Tenant rules are validated
 * here before records are written.
 */

public class ASIUserManager  extends AbstractEntityManager{

    /**
     * Used only by the system-tenant constructor to warn that no tenant id was given.
     */
    private static Logger logger = LogManager.getLogger(ASIUserManager.class.getName());

    /**
     * Reserved tenant id of the system tenant
     */
    public static final String SYSTEM_TENANT_ID = "system";

    /** Reserved string in the database that specifies that no password encryption will be performed*/
    public static final String NO_PASSWORD_ENCRYPTION_ALGORITH = "NONE";

    /** Reserved string in the database that tells the TMS system to use the default password encryption algorithm*/
    public static final String SYSTEM_DEFAULT_PASSWORD_ENCRYPTION_ALGORITH = "SYSTEM_DEFAULT";

    /** This is the default password encryption algorithm used by the TMS system*/
    public static final String SYSTEM_DEFAULT_PASSWORD_ENCRYPTION_ALGORITH_VALUE = "SHA-256";
    /**
     * Shared by every manager in the JVM and must be set before newUserManager is called; until
     * then getEntityManagerFactory returns null and newEntityManager fails with a
     * NullPointerException.
     */
    private static EntityManagerFactory entityManagerFactory;
    /**
     * Resolved once in the constructor and never reassigned; it filters the tenant-scoped queries,
     * is stamped onto new users, roles and organization units, and its ASITenantRules are reread
     * on every rule check.
     */
    private ASITenant tenant;

    /**
     * Being static, the new factory applies to managers created afterwards; managers that already
     * exist keep the EntityManager they were built with.
     */
    public static void setEntityManagerFactory(EntityManagerFactory emf){ 
    	entityManagerFactory = emf;
    }
    
    public static EntityManagerFactory getEntityManagerFactory() { return entityManagerFactory;};
    
    /**
     * Each manager gets its own EntityManager, and so its own persistence context and transaction;
     * callers must not share one manager's entities with another without merging.
     */
    public static ASIUserManager newUserManager(String tenantId){ 
       EntityManager em = newEntityManager();
       try {
           // The constructor throws IllegalStateException for a null tenant id or an id with no
           // tenant row.
           return new ASIUserManager(em, tenantId);
       }
       catch (IllegalStateException e) {
           // The caller never receives a manager in this case and so can never close it, which is
           // why the EntityManager is closed here before the exception is rethrown.
           em.close();
           throw e;
       }
    }
    private static EntityManager newEntityManager(){
    	return getEntityManagerFactory().createEntityManager();
    }

    /**
     * Constructor that works against the system tenant
     */
    private ASIUserManager(EntityManager em){
        super(em);
        logger.warn("Using ASIUserManager with implicit Tenant id 'system'");
        // Fails with IllegalStateException if the database has no tenant whose tenantId is
        // "system".
        this.tenant = getTenant(SYSTEM_TENANT_ID);
    }

    /**
     * Constructor that works against the given tenant.
     * Set tenantId to the actual tenant id that the service is running against.
     */
    private ASIUserManager(EntityManager em, String tenantId){
        super(em);
    	// A null id is rejected before any query runs, so it gets its own message instead of being
    	// looked up.
    	if(null == tenantId){
            throw new IllegalStateException("The request is missing the required tenantId attribute");
        }
        this.tenant = getTenant(tenantId);
    }


    /*
     * Convenience methods for managing a database transaction
     */
    public void beginTransaction(){
        // These wrap the EntityManager's resource-local transaction and are meant for the methods
        // that only persist or remove. EntityTransaction.begin throws IllegalStateException when a
        // transaction is already active, so do not wrap the methods that begin their own, such as
        // deleteUserByLogin or saveNewASIRole.
        getEntityManager().getTransaction().begin();
    }
    public void commitTransaction(){
        getEntityManager().getTransaction().commit();
    }
    public void abortTransaction(){
        getEntityManager().getTransaction().rollback();
    }
    /**
     * A failed commit has already ended the transaction, so only a still active one is rolled back.
     */
    private void rollbackActiveTransaction(){
        // A failed commit throws RollbackException with the transaction already ended, and
        // rollback on an inactive transaction throws IllegalStateException; the isActive check
        // keeps that second exception from hiding the first failure.
        if(getEntityManager().getTransaction().isActive()){
            getEntityManager().getTransaction().rollback();
        }
    }
    public void close(){
        // After this the manager can no longer run queries or transactions; entities it loaded
        // become detached.
        getEntityManager().close();
    }


    /**
     * Query for a Tenant object. Throws an exception if no such id exists
     *
     * @return the tenant object
     */
    public ASITenant getTenant(String tenantId){
        ASITenant tnt = null;

        // Looks the tenant up by its tenantId string. The bare "?" placeholders used throughout
        // this class are bound positionally from 1 by setParameter.
        Query query = getEntityManager().createQuery(
                "select t from ASITenant t where t.tenantId = ?");
        query.setParameter(1, tenantId);

        try {
            tnt = (ASITenant) query.getSingleResult();
        } 
        catch (NoResultException e) {
            // Turning the missing row into IllegalStateException is what lets newUserManager catch
            // it and close the EntityManager. A duplicate tenantId makes getSingleResult throw
            // NonUniqueResultException, which passes through unchanged.
            throw new IllegalStateException("There is no tenant with id " + tenantId, e);
        }
        return tnt;
    }




    /**
     * Query for a Role by the name.
     * @param name  The name of the role user is working with <code>ASIRole.name</code>
     *
     * @return The Role object
     */
    public ASIRole selectRoleByName(String name) {
        // Scoped to this manager's tenant, so an identically named role of another tenant is not
        // found. Absence gives null, while two matching roles in the tenant make getSingleResult
        // throw NonUniqueResultException, which is not caught.
        Query query = getEntityManager().createQuery(
                "select r from ASIRole r where r.name=? and r.tenant = ?");
        query.setParameter(1, name);
        query.setParameter(2, tenant);

        ASIRole role = null;
        try 
        {
            role = (ASIRole) query.getSingleResult();
        } 
        catch (NoResultException nre)
        {
            role = null;
        }
        return role;
    }

    /**
     * Query for a Role by the roleID.
     * @param id  A valid ID of the role user is working with <code>ASIRole.id</code>
     *
     * @return The Role object
     */
    public ASIRole selectRoleById(long id) {
        // Not restricted to this manager's tenant: any role with the id is returned, and null when
        // there is none.
        Query query = getEntityManager().createQuery(
                "select r from ASIRole r where r.id = ?");
        query.setParameter(1, id); 
        ASIRole role = null;
        try 
        {
            role = (ASIRole) query.getSingleResult();
        } 
        catch (NoResultException nre)
        {
            role = null;
        }

        return role;
    }

    /**
     * Select All Roles of this manager's tenant
     * @return a List of ASIRole objects
     */
    public List<ASIRole> selectAllRoles() {
        // Returns only this tenant's roles, in contrast to selectAllTenantRoles below, which spans
        // every tenant.
        Query query = getEntityManager().createQuery(
                "select r from ASIRole r where r.tenant = ?");
        query.setParameter(1, tenant);
        List<ASIRole> resultList = query.getResultList();
        return resultList;
    }

    /**
     * This operation returns all the roles of all tenants in the database
     *
     * @return List of all the roles (<code>ASIRole</code> objects)
     */
    public List<ASIRole> selectAllTenantRoles() {
        Query query = getEntityManager().createQuery(
                "select r from ASIRole r");
        List<ASIRole> resultList = query.getResultList();
        return resultList;
    }



    /**
     * Query for a User object by Login
     *
     * @param login The login of the user  <code>ASIUser.login</code>
     * @return The user (<code>ASIUser</code>) object
     */
    public ASIUser selectASIUserByLogin(String login) {
        // Matches the login across all tenants. If two tenants hold the same login,
        // getSingleResult throws NonUniqueResultException, which is not caught; the two-argument
        // overload restricts the search to one tenant.
        Query query = getEntityManager().createQuery(
                "select u from ASIUser u where u.login =?");
        query.setParameter(1, login); 
        ASIUser user = null;
        try {
            user = (ASIUser) query.getSingleResult();
        } 
        catch (NoResultException nre)
        {
            user = null;
        }
        return user;
    }

    /**
     * Query for a User object by Login in the given Tenant
     *
     * @param login The login of the user  <code>ASIUser.login</code>
     * @param tenantId The id of the tenant the user belongs to
     * @return The user (<code>ASIUser</code>) object
     */
    public ASIUser selectASIUserByLogin(String login, String tenantId) {
        Query query = getEntityManager().createQuery(
                "select u from ASIUser u where u.login =? and u.tenant=?");
        query.setParameter(1, login); 
        // The tenant id is resolved through getTenant, so an unknown id throws
        // IllegalStateException instead of returning a null user.
        query.setParameter(2, getTenant(tenantId));
        ASIUser user = null;
        try {
            user = (ASIUser) query.getSingleResult();
        } 
        catch (NoResultException nre)
        {
            user = null;
        }
        return user;
    }

    /**
     * Query for a User object by ID
     * @param userId The Id of the user  <code>ASIUser.id</code>
     * @return The user (<code>ASIUser</code>) object
     */

    public ASIUser selectASIUserByID(long userId) {
        // Looks up by primary key across all tenants; null when no user has this id.
        Query query = getEntityManager().createQuery(
                "select u from ASIUser u where u.id =?");
        query.setParameter(1, userId);
        ASIUser user = null;
        try {
            user = (ASIUser)query.getSingleResult();
        } 
        catch (NoResultException nre)
        {
            user = null;
        }
        return user;
    }

    /**
     * Query to select All User(s) of this manager's tenant
     * @return A list of <code>ASIUser </code> (s)
     *
     */
    public List<ASIUser> selectAllUsers() {
        // Only this manager's tenant; selectAllTenantsUsers below returns every tenant's users.
        Query query = getEntityManager().createQuery("select u from ASIUser u where u.tenant = ?");
        query.setParameter(1, tenant);
        List<ASIUser> resultList = query.getResultList();
        return resultList;
    }

    /**
     * This operation returns all ASIUser objects of all tenants in the database
     * @return List of <code>ASIUser</code> objects
     */
    public List<ASIUser> selectAllTenantsUsers() {
        Query query = getEntityManager().createQuery("select u from ASIUser u");
        List<ASIUser> resultList = query.getResultList();
        return resultList;
    }


    /**
     * This method saves a new ASIUser object to the database
     * @param asiUser the ASIUser object  that is to be saved
     * @throws  TMSDatabaseException
     */
    public void saveNewASIUser(ASIUser asiUser) throws  TMSDatabaseException{
        // The tenant is set before any check, so the saved user always belongs to this manager's
        // tenant whatever tenant it carried in. No transaction is opened here; the caller must
        // begin and commit one around this call.
        asiUser.setTenant(tenant);
        // Applying TENANT RULES
        ASITenantRules tRules = tenant.getTenantRules();

        // MAX NUMBER OF USERS
        if(tRules.getMaxNumberOfUsers()>0 && getCountOfUsers()>=tRules.getMaxNumberOfUsers()){
            // A limit of 0 or less disables the rule. The count excludes the user being added,
            // hence >=: with a limit of 10, 9 existing users pass and make 10, while 10 existing
            // users are rejected.
            throw new TMSDatabaseException("The request to add another user exceeds the maximum "+
                    "number of users allowed: "+tRules.getMaxNumberOfUsers());
        }
        // MIN PASSWORD LENGTH
        validatePasswordLength(asiUser,tRules);
        // The length check must run before encryption, because encryption replaces the password
        // with the encrypted output and a check afterwards would measure that output instead of
        // what the user typed.
        enforcePasswordEncryptionRule(asiUser);

        //Save the record
        //New principal records need to be created as well
        if(null != asiUser.getUserPrincipals()){
            for(ASIUserPrincipal up: asiUser.getUserPrincipals()){
                // Principals are persisted first, then the user, then the ASIUserPrincipal links,
                // so that each link refers to two entities already managed by this EntityManager.
                getEntityManager().persist(up.getPrincipal());
            }
        }
        getEntityManager().persist(asiUser);
        if(null != asiUser.getUserPrincipals()){
            for(ASIUserPrincipal up: asiUser.getUserPrincipals()){
                getEntityManager().persist(up);
            }
        }

        if(null != asiUser.getUserRoles()){
            // The ASIUserRole links are persisted, but the roles they point to are not; those
            // roles must already exist.
            for(ASIUserRole ur: asiUser.getUserRoles()){
                getEntityManager().persist(ur);
            }
        }
    }


    /**
     * <p>Query the database to return the <code>ASIPrincipal</code> by the type and the name
     *
     * @param type Specifies the principal type (such as an Active Directory SID) <code>ASIPrincipal.principalType</code>
     * @param name Specifies the name of the prinipal <code>ASIPrincipal.name</code>
     * @return A list of <code>ASIPrincipal</code>
     */
    public List<ASIPrincipal> selectASIPrincipalByPrincipalType(String type, String name)
    {
        // Can return several principals, or an empty list; the search is not limited to this
        // tenant.
        Query query = getEntityManager().createQuery(
                "select p from ASIPrincipal p where p.principalType = ? and p.name = ?");
        query.setParameter(1,type);
        query.setParameter(2,name);
        List<ASIPrincipal> resultList = query.getResultList();
        return resultList;
    }



    /**
     * Query for an <code>ASIPrincipal</code> using the ID 
     *
     * @param id the id of the ASIPrincipal object
     * @return an asiPrincipal object
     */
    public ASIPrincipal selectASIPrincipalById(long id)
    {
        // Primary key lookup across all tenants; null when no principal has this id.
        Query query = getEntityManager().createQuery(
                "select p from ASIPrincipal p where p.id = ?");
        query.setParameter(1,id);
        ASIPrincipal ap = null;
        try 
        {
            ap = (ASIPrincipal) query.getSingleResult();
        }
        catch (NoResultException nre)
        {
            ap = null;
        }
        return ap;
    }

    /**
     * Query for the roles with the given ids
     * @param roleIds the ids of the roles
     * @return list of <code>ASIRole</code> objects, or null if no ids are given
     */
    public List<ASIRole> selectRoles(Collection<Long> roleIds) {
        // Returns null rather than an empty list for null or empty input, so callers must test for
        // null; an empty list would also produce "in ( )", which is not valid JPQL.
        if(null == roleIds || roleIds.size()==0){
            return null;
        }
        // The ids are written straight into the query text as numbers rather than bound as
        // parameters: ids 3 and 7 give "select r from ASIRole r where r.id in ( 3,7)". The result
        // is not limited to this tenant.
        StringBuffer sb = new StringBuffer("select r from ASIRole r where r.id in ( ");
        boolean firstId = true;
        for(Long id : roleIds){
            if(!firstId){
                sb.append(",");
            }
            firstId = false;
            sb.append(id);
        }
        sb.append(")");
        Query query = getEntityManager().createQuery(sb.toString());
        List<ASIRole> resultList = query.getResultList();
        return resultList;
    }

    /**
     * Saves or updates a user record. This should be used in the update process only
     * 
     * @param asiUser the user object that is to be updated
     * @throws TMSDatabaseException
     */

    public void saveUpdatedASIUser(ASIUser asiUser)throws  TMSDatabaseException{
        // Unlike saveNewASIUser, this neither resets the tenant nor checks the user count, and it
        // opens no transaction, so the caller must.
        ASITenantRules tRules = tenant.getTenantRules();

        // A blank or whitespace-only password skips both the length check and encryption, so the
        // password field is persisted as it is.
        if(asiUser.getPassword().trim().length()>0){
            validatePasswordLength(asiUser,tRules);
            // A password equal to the stored one is taken to be the already encrypted value and
            // left alone; any other value is treated as new plain text and encrypted. The user
            // must already have a row, since selectStoredPassword throws NoResultException
            // otherwise.
            if(!asiUser.getPassword().equals(selectStoredPassword(asiUser))){
                enforcePasswordEncryptionRule(asiUser);
            }
        }
        getEntityManager().persist(asiUser);
        // Persists every role link the user holds; links already managed are left as they are by
        // persist.
        saveUserRoleRelationship(asiUser);
    }

    /**
     * The password as it stands in the database, read without flushing the user's pending changes
     */
    private String selectStoredPassword(ASIUser asiUser) {
        // Reads only the password column of the user's row, by primary key.
        Query query = getEntityManager().createQuery(
                "select u.password from ASIUser u where u.id = ?");
        query.setParameter(1, asiUser.getId());
        // With the default AUTO flush mode the pending change to this managed user could be
        // flushed before the query runs, making the stored value equal the new one and skipping
        // encryption; COMMIT mode keeps the row as it was.
        query.setFlushMode(FlushModeType.COMMIT);
        return (String) query.getSingleResult();
    }

    /**
     * Use to validate length of password
     * 
     * @param asiUser the user object with the password that is be validated
     * @param tRules the tenant rules with the minimum password length
     * @throws TMSDatabaseException
     */
    private void validatePasswordLength(ASIUser asiUser,ASITenantRules tRules) throws  TMSDatabaseException
    {
        // A minimum of 0 or less disables the rule, and surrounding spaces are not counted: with a
        // minimum of 8, "  secret7  " trims to 7 characters and is rejected.
        if (tRules.getMinPasswordLength()>0 && asiUser.getPassword().trim().length() < tRules.getMinPasswordLength())
        {
            throw new  TMSDatabaseException("Password length of "+
                    asiUser.getPassword().trim().length() +
                    " is lesser than minimum length required "+
                    tRules.getMinPasswordLength());
        }
    }

    /**
     * Delete an ASIUserPrincipal object
     *
     * @param asiUserPrincipal the ASIUserPrincipal object
     * @throws TMSDatabaseException
     */

    public void deletePrincipal(ASIUserPrincipal asiUserPrincipal) throws  TMSDatabaseException
    {
        // Begins its own transaction, so it must not be called while another transaction on this
        // manager is active.
        getEntityManager().getTransaction().begin();
        try
        {
            ASIPrincipal principal = asiUserPrincipal.getPrincipal();
            getEntityManager().remove(asiUserPrincipal);

            // The principal's loaded collection still counts the link just removed, so a size of 1
            // means this user held it alone; the principal is then removed too, while a principal
            // shared with other users stays.
            if (principal.getUserPrincipals().size()==1)
            {
                getEntityManager().remove(principal);
            }
            getEntityManager().getTransaction().commit();
        }     
        catch (Throwable e)
        {
            rollbackActiveTransaction();
            // The rollback runs only if the transaction is still active, and the message carries
            // the original exception's toString text.
            throw new TMSDatabaseException(e.toString());
        }
    }

    /**
     * Save a collection of UserRole objects to the database
     * @param asiUser the user objectfor which this roles are to be assigned
     */


    public void saveUserRoleRelationship(ASIUser asiUser) {
        // Opens no transaction; the caller's transaction must be active for the links to be
        // written.
        if(null != asiUser.getUserRoles()){
            for(ASIUserRole ur: asiUser.getUserRoles()){
                getEntityManager().persist(ur);
            }
        }
    }


    /**
     *Query for a multple users
     *
     * @param usernames list of login names
     * @return List of <code>ASIUser</code> objects
     */
    public List<ASIUser> selectMultipleUsersByLogin(List<String> usernames) {
        // Returns an empty list here, unlike selectRoles, which returns null. One placeholder is
        // written per name and bound in order: ["ann","bob"] gives "in ( ?,?)" with 1=ann and
        // 2=bob. Logins are matched across all tenants.
        if(usernames.isEmpty()){
            return new ArrayList<ASIUser>();
        }
        StringBuffer sb = new StringBuffer("select u from ASIUser u where u.login in ( ");
        boolean firstId = true;
        for(String username : usernames){
            if(!firstId){
                sb.append(",");
            }
            firstId = false;
            sb.append("?");
        }
        sb.append(")");
        Query query = getEntityManager().createQuery(sb.toString());
        int position = 1;
        for(String username : usernames){
            query.setParameter(position++, username);
        }
        List<ASIUser> resultList = query.getResultList();
        return resultList;
    }
    /**
     *
     * @return A list of <code> ASIProtectedResource</code> objects
     */
    public List<ASIProtectedResource> selectAllProtectedResources() {
        // Only protected resources owned by this manager's tenant are returned.
        Query query = getEntityManager().createQuery("select r from ASIProtectedResource r where r.tenant = ?");
        query.setParameter(1, tenant);
        List<ASIProtectedResource> resultsList = query.getResultList();
        return resultsList;
    }



    /**
     * Saves a list of new ASIPrincipal and assoicate them with a user
     * @param user
     * @param principals
     * @throws TMSDatabaseException
     */


    public void saveNewPrincipals(ASIUser user, Collection<ASIUserPrincipal> principals) throws TMSDatabaseException{
        // Begins its own transaction, so either every principal and link is written or, on any
        // failure, none is.
        getEntityManager().getTransaction().begin();
        try{
            for(ASIUserPrincipal up : principals){
                ASIPrincipal principal = up.getPrincipal();
                // Each principal is persisted before its link, and the link is pointed at the
                // given user, so the link refers to managed entities when it is persisted.
                getEntityManager().persist(principal);
                up.setUser(user);
                getEntityManager().persist(up);
            }
            getEntityManager().getTransaction().commit();
        }     
        catch (Throwable e)
        {
            rollbackActiveTransaction();
            throw new TMSDatabaseException(e.toString());
        }

    }
    /**
     * Delete a user by login name
     * 
     * @param login the login name of the user that is to be deleted
     * @throws TMSDatabaseException
     */

    public void deleteUserByLogin(String login) throws  TMSDatabaseException{
        //Make sure that the user exists


        ASIUser userToDelete = selectASIUserByLogin(login, tenant.getTenantId());
        // The lookup is limited to this manager's tenant, so a login that exists only in another
        // tenant is reported as missing. The check runs before the transaction opens.
        if(null == userToDelete){
            throw new TMSDatabaseException("There is no User in the database with name "+login);
        }

        getEntityManager().getTransaction().begin();
        try{
            //remove principles
            for (ASIUserPrincipal up : userToDelete.getUserPrincipals()) { 
                // The same last-holder rule as deletePrincipal: the link goes, and the principal
                // goes only when this user was its only holder.
                ASIPrincipal principal = up.getPrincipal();
                getEntityManager().remove(up); 
                // the principal itself goes only if this user was its last holder
                if(principal.getUserPrincipals().size()==1){
                    getEntityManager().remove(principal);
                }
            }
            // remove user roles
            for (ASIUserRole ur : userToDelete.getUserRoles()) { 
                // The role links and then the user are removed in the same transaction, so the
                // commit deletes the user with all its dependants or, on failure, nothing.
                getEntityManager().remove(ur);
            }

            // remove user
            getEntityManager().remove(userToDelete);
            getEntityManager().getTransaction().commit();
        }     
        catch (Throwable e)
        {
            rollbackActiveTransaction();
            throw new TMSDatabaseException(e.toString());
        }
    }

    /**
     * Save a new ASIRole object to the database
     * 
     * @param role the role object to be saved
     *
     */
    public void saveNewASIRole(ASIRole role) throws  TMSDatabaseException{
        // Both rules are checked before the transaction opens, so a violation throws
        // TMSDatabaseException without leaving a transaction behind.
        enforceMaxNoOfRolesRule();
        enforceMaxRoleDepthTenantRule(role);
        
        getEntityManager().getTransaction().begin();
        try
        {
            // The tenant is set inside the transaction, just before persisting, so a new role
            // always belongs to this manager's tenant.
            role.setTenant(tenant);
            getEntityManager().persist(role);
            getEntityManager().getTransaction().commit();
        }     
        catch (Throwable e)
        {
            rollbackActiveTransaction();
            throw new TMSDatabaseException(e.toString());
        }
    }


    


    /**
     * This method updates a role
     *
     * @param role the ASIRole object that is to be updated
     * @throws TMSDatabaseException
     */

    public void updateRole(ASIRole role) throws  TMSDatabaseException
    {
        // Only the depth rule applies on update; the role count is not checked and cycles are not
        // looked for. The depth walk follows extendsRole until it ends, so a cyclic chain must be
        // rejected first, with isCyclicInheritance, or the walk recurses until StackOverflowError.
        enforceMaxRoleDepthTenantRule(role);
        getEntityManager().getTransaction().begin();
        try{
            getEntityManager().persist(role);
            getEntityManager().getTransaction().commit();
        }     
        catch (Throwable e)
        {
            rollbackActiveTransaction();
            throw new TMSDatabaseException(e.toString());
        }
    }


    /**
     * This method is for saving the ASIPrincipal object
     *
     * @param principal object to be saved
     */

    public void saveASIPrincipal(ASIPrincipal principal) {
        // No transaction is opened; the caller must have one active for the insert to be
        // committed.
        getEntityManager().persist(principal);

    }

    /**
     * This method checks whether the role has been extended by another role
     *
     * @param role the role whose extensability is to be checked
     * @return True - if the role has been extended
     */
    public boolean isRoleExtended(ASIRole role)
    {
        // True when at least one role names this role as the one it extends, in any tenant.
        Query query = getEntityManager().createQuery(
                "select r from ASIRole r where r.extendsRole = ?");
        query.setParameter(1, role);
        List<ASIRole> resultList = query.getResultList();

        if(resultList.isEmpty())
            return false;
        else
            return true;
    }

    /**
     * This method checks whether the role has been associated with a 
     * user 
     *
     * @param role the role that is to be checked for user association
     * @return True - if the role is associated with the user
     */

    public boolean isRoleAssoWithUser(ASIRole role)
    {
        // True when at least one ASIUserRole link refers to this role.
        Query query = getEntityManager().createQuery(
                "select ur from ASIUserRole ur where ur.role = ? ");
        query.setParameter(1, role);
        List<ASIUserRole> resultList = query.getResultList();

        if(resultList.isEmpty())
            return false;
        else
            return true;
    }

    /**
     * This method checks whether the role has been associated with the
     * permission
     *
     * @param role the role to be checked for permission association
     * @return True -if the role is associated with the permission
     */
    public boolean isRoleAssoWithPermission(ASIRole role)
    {
        // True when at least one ASIPermission is granted to this role.
        Query query = getEntityManager().createQuery(
                "select ap from ASIPermission ap where ap.role = ? ");
        query.setParameter(1, role); 
        List<ASIPermission> resultList = query.getResultList();
        if(resultList.isEmpty())
            return false;
        else
            return true;
    }



    /**
     * Delete a empty role object
     *
     * @param asiRole object to be deleted
     * @throws TMSDatabaseException
     */

    public void deleteEmptyRole(ASIRole asiRole) throws  TMSDatabaseException
    {
        // Does not itself check for child roles, user links or permissions; isRoleExtended,
        // isRoleAssoWithUser and isRoleAssoWithPermission report those. Opens its own transaction.
        getEntityManager().getTransaction().begin();
        try
        {
            getEntityManager().remove(asiRole);
            getEntityManager().getTransaction().commit();  
        }     
        catch (Throwable e)
        {
            rollbackActiveTransaction();
            throw new TMSDatabaseException(e.toString());
        }
    }





    /**
     * This method checks for cyclic inheritnace
     *
     * @param role
     * @param parent
     * @return True - if role appears in the inheritance chain starting at parent
     */
    public boolean isCyclicInheritance(ASIRole role,ASIRole parent){
        // Walks up from the proposed parent and reports true when the role turns up in that chain.
        // With A extending B and B extending C, making C extend A calls this with (C, A): A, then
        // B, then C matches, so the result is true.
        if (parent == null) return false;
        if (role.getId()==parent.getId()) return true;
        return isCyclicInheritance(role,parent.getExtendsRole());
    }


    /**
     * Delete an ASIUserRole object
     *
     * @param ur object to be deleted
     */
    public void deleteUserRole(ASIUserRole ur) {
        // No transaction is opened; the removal is written when the caller commits.
        getEntityManager().remove(ur);
    }

    /**
     * This methods selects an ASIPermission object by Id
     *
     * @param pid  id of the ASIPermission object
     * @return an ASIPermission object
     */
    public ASIPermission selectASIPermisssionById(Long pid) {
        // Primary key lookup across all tenants; null when no permission has this id.
        Query query = getEntityManager().createQuery("select ap from ASIPermission ap where ap.id =?");
        query.setParameter(1, pid);
        ASIPermission ap = null;
        try {
            ap = (ASIPermission)query.getSingleResult();
        } 
        catch (NoResultException nre)
        {
            ap = null;
        }
        return ap;
    }

    /**
     * This method is for saving an ASIPermission object
     * 
     * @param ap ASIPermission object to be saved
     * @throws TMSDatabaseException
     */

    public void saveASIPermision(ASIPermission ap) throws  TMSDatabaseException{
        // Only persists; the caller's transaction must be active.
        getEntityManager().persist(ap);
    }

    /**
     * This method is for deleting an ASIPermission object
     * 
     * @param ap ASIPermission object to be deleted
     * @throws TMSDatabaseException
     */
    public void deleteASIPermission(ASIPermission ap) throws  TMSDatabaseException{
        getEntityManager().remove(ap);
    }

    /**
     *  This method is for select all the permission ids by passing an ASIProtectedResource
     * @param asiProResource the ASIProtectedResource object
     * 
     */
    public List<Long> selectAllPermissionIdsByResource(ASIProtectedResource asiProResource) {
        // Returns only the ids of the permissions on this resource, not the permission objects.
        Query query = getEntityManager().createQuery("select ap.id from ASIPermission ap where ap.resource=?");
        query.setParameter(1, asiProResource);
        List<Long> resultsList = query.getResultList();
        return resultsList;

    }


    /**
     * This method is to save a new ASIProtectedResource
     * @param asiProResource the ASIProtectedResource object
     * 
     */

    public void saveASIProtectedResource(ASIProtectedResource asiProResource) throws  TMSDatabaseException{
        // Only failures raised by persist itself are caught here. The insert itself may run later,
        // at flush or commit, so errors raised then reach the caller of commitTransaction and not
        // this method.
        try{
            getEntityManager().persist(asiProResource);
        }
        catch (PersistenceException e){
            // Any PersistenceException is reported as a likely duplicate resource with the
            // resource's URI in the message.
            throw new TMSDatabaseException("An error occurred while attempting to save the protected resource "+
                    asiProResource.getUri()+". Does this resource already exist?");
        }
        catch (Throwable t){
            throw new TMSDatabaseException("An unknown error occurred while attempting to save the protected resource "+
                    asiProResource.getUri(),t);
        }
    }

    /**
     * This method returns the Protected Resource by Id
     * @param resourceId the id of the ASIProtectedResource object
     * @return an ASIProtectedResource object
     *  
     */
    public ASIProtectedResource selectASIProtectedResourceByID(long resourceId) {
        // Primary key lookup across all tenants; null when absent.
        Query query = getEntityManager().createQuery(
                "select apr from ASIProtectedResource apr where apr.id =?");
        query.setParameter(1, resourceId);
        ASIProtectedResource resource = null;
        try {
            resource = (ASIProtectedResource)query.getSingleResult();
        } 
        catch (NoResultException nre)
        {
            resource = null;
        }
        return resource;


    }


    /**
    * This method returns the ASIProtectedResource object by URI
    * @param resouceUri the URI of the ASIPerotectedResource object
    * @return an ASIProtectedResource object
    */

    public ASIProtectedResource selectASIProtectedResourceByURI(String resouceUri)
    {
        // The URI match is not limited to this tenant, so the same URI held by resources of two
        // tenants makes getSingleResult throw NonUniqueResultException, which is not caught.
        Query query = getEntityManager().createQuery(
                "select apr from ASIProtectedResource apr where apr.uri =?");
        query.setParameter(1, resouceUri);
        ASIProtectedResource resource = null;
        try {
            resource = (ASIProtectedResource)query.getSingleResult();
        } 
        catch (NoResultException nre)
        {
            resource = null;
        }
        return resource;
        
    }


    /**
    * This method is to delete the ASIProtectedResource object
    *
    * @param aprToDelete object to be deleted
    * @throws TMSDatabaseException
    */
    public void deleteProtectedResource(ASIProtectedResource aprToDelete) throws  TMSDatabaseException{
        // Begins its own transaction; on failure the removal is rolled back and wrapped in
        // TMSDatabaseException.
        getEntityManager().getTransaction().begin();
        try
        {
            getEntityManager().remove(aprToDelete);
            getEntityManager().getTransaction().commit();
        }
        catch (Throwable e)
        {
            rollbackActiveTransaction();
            throw new TMSDatabaseException(e.toString());
        }


    }


    /**
    * This method returns a list of ASIPermission objects, based on the parameters that are passed

    * @param apr the ASIProtectedResource object
    * @param ar the ASIRole object
    * @return a list of ASIPermisssion objects
    */

    public List<ASIPermission> selectAllASIPermisssions(ASIProtectedResource apr,ASIRole ar) {
        // The arguments choose the query: both given filters by role and resource, one given
        // filters by that one, and neither returns every permission of this tenant. Only that last
        // case is limited to the tenant.
        if (null!=apr && null!=ar) {
            return selectALLPermissionsByResourceandRole(apr,ar);
        } 
        else if (null!=apr) {
            return selectALLPermissionsByResource(apr);
        } 
        else if (null!=ar) {
            return selectALLPermissionsByRole(ar);
        }
        else
        {
            return selectALLPermissionsByTenant();
        }
    }

    /**
    * This method is to select all the permitted ASIPermission based on the current Tenant
    */

    public List<ASIPermission> selectALLPermissionsByTenant() {
        // Joins each permission to its protected resource and keeps those whose resource belongs
        // to this tenant.
        Query query = getEntityManager().createQuery("select ap from ASIPermission ap, " +
                "ASIProtectedResource apr where apr.id=ap.resource and apr.tenant=?");
        query.setParameter(1, tenant);
        List<ASIPermission> resultsList = query.getResultList();
        return resultsList;
    }

    /**
     * This method is to select all the permitted ASIPermission based on passed role
     * @param ar ASIRole object for which the permission is to be looked in
     * @return list of ASIPermisssion objects
     */

    public List<ASIPermission> selectALLPermissionsByRole(ASIRole ar) {
        // Every permission granted to the role, whatever resource it covers.
        Query query = getEntityManager().createQuery(
                "select ap from ASIPermission ap where ap.role = ?");
        query.setParameter(1, ar);
        List<ASIPermission> resultsList = query.getResultList();
        return resultsList;
    }

    /**
     * This method is to select all the permitted ASIPermission based on the passed
     * ASIProtectedResource object
     * @param apr the ASIProtectedResource object whose permission needs to be looked for
     * @return list of ASIPermisssion objects
     */
    public List<ASIPermission> selectALLPermissionsByResource(ASIProtectedResource apr) {
        Query query = getEntityManager().createQuery("select ap from ASIPermission ap where ap.resource=?");
        query.setParameter(1, apr);
        List<ASIPermission> resultsList = query.getResultList();
        return resultsList;
    }

    /**
     * This method is to select all the permitted ASIPermission based on the combination of
     * ASIProtectedResource and ASIRole objects
     * @param apr ASIProtectedResource object
     * @param ar ASIRole object

     * @return list of ASIPermisssion objects
     */
    public List<ASIPermission> selectALLPermissionsByResourceandRole(
            ASIProtectedResource apr, ASIRole ar) {
        // The placeholders are bound role first, then resource, the reverse of the parameter
        // order.
        Query query = getEntityManager().createQuery("select ap from ASIPermission ap where ap.role = ? and ap.resource=?");
        query.setParameter(1, ar);
        query.setParameter(2,apr);
        List<ASIPermission> resultsList = query.getResultList();
        return resultsList;
    }


    /**
     * This method is to select the organization unit by its Id
     * @param orgUnitId the id of the organization unit
     * @return an ASIOrganizationUnit object
     
     */

    public ASIOrganizationUnit selectASIOrganizationUnitByID(long orgUnitId) {
        // Primary key lookup across all tenants; null when absent.
        Query query = getEntityManager().createQuery(
                "select aou from ASIOrganizationUnit aou where aou.id =?");
        query.setParameter(1, orgUnitId);
        ASIOrganizationUnit asiOrgUnit = null;
        try
        {
            asiOrgUnit = (ASIOrganizationUnit) query.getSingleResult();
        }
        catch (NoResultException nre)
        {
            asiOrgUnit = null;
        }
        return asiOrgUnit;
    }

    /**
     * This method is to save an ASIOrganizationUnit 
     *
     * @param orgUnit ASIOrganizationUnit object to be saved
     * @throws TMSDatabaseException
     */
    public void saveASIOrganizationUnit(ASIOrganizationUnit orgUnit) throws  TMSDatabaseException{
        // Sets the tenant and persists without checking the count or depth rules that
        // saveNewASIOrganizationUnit applies. No transaction is opened.
        try{
            orgUnit.setTenant(tenant);
            getEntityManager().persist(orgUnit);
        }
        catch (Throwable e)
        {
            throw new TMSDatabaseException(e.toString());
        }

    }


    /**
     * This method will delete the organization unit
     * @param orgUnit
     * @throws TMSDatabaseException
     */
    public void deleteASIOrganizationUnit(ASIOrganizationUnit orgUnit) throws  TMSDatabaseException{
        try
        {
            // Opens no transaction. Removing an entity this EntityManager does not manage throws
            // IllegalArgumentException, which is wrapped here in TMSDatabaseException.
            getEntityManager().remove(orgUnit);
        }catch (Throwable e)
        {
            throw new TMSDatabaseException(e.toString());
        }

    }


    /**
     * This method returns a list organization units
     * @return list of ASIOrganizationUnit objects
     */
    public List<ASIOrganizationUnit> selectAllASIOrganizationUnit() {
        // Every organization unit of this tenant, root and nested alike.
        Query query = getEntityManager().createQuery(
                "select aou from ASIOrganizationUnit aou where aou.tenant = ?");
        query.setParameter(1, tenant);
        List<ASIOrganizationUnit> resultsList = query.getResultList();
        return resultsList;

    }

    /**
     * The method will return the ids of all the members of an Organization Unit
     *
     * @param orgUnit Unit for which all the members are to be retrieved
     * @return list of member ids
     */

    public List<Long> selectAllMemberIds(ASIOrganizationUnit orgUnit) {
        // Returns the ids of the ASIOrganizationMember rows, not the ids of the users they refer
        // to.
        Query query = getEntityManager().createQuery(
                "select aou.id from ASIOrganizationMember aou where aou.organization=?");
        query.setParameter(1, orgUnit);
        List<Long> resultsList = query.getResultList();
        return resultsList;
    }

    /**
     * This method return the list of the resources owned by an Orhanization Unit
     * @param orgUnit 
     * @return list of resource ids

     */
    public List<Long> selectAllResourceIds(ASIOrganizationUnit orgUnit) {
        // Returns the ids of the ASIOrganizationResource rows, not the ids of the protected
        // resources they link.
        Query query = getEntityManager().createQuery(
                "select aor.id from ASIOrganizationResource aor where aor.organization=?");
        query.setParameter(1, orgUnit);
        List<Long> resultsList = query.getResultList();
        return resultsList;
    }


    /**
     * Select an ASIOrganizationMember object by Id
     * @param id the Id of the ASIOrganizationMemeber object
     * @return an ASIOrganizationMemeber object
     */
    public ASIOrganizationMember selectASIOrgMemberById(long id)
    {
        // Primary key lookup; null when no membership has this id.
        Query query = getEntityManager().createQuery(
                "select aom from ASIOrganizationMember aom where aom.id =?");
        query.setParameter(1, id);
        ASIOrganizationMember result = null;
        try
        {
            result = (ASIOrganizationMember)query.getSingleResult();
        } catch (NoResultException nre) {
            result = null;
        }
        return result;
    }

    /**
     * This method is for deleting an ASIOrganizationMember object

     * @param aom ASIOrganizationMemberObject to be deleted
     * @throws TMSDatabaseException
     */
    public void deleteASIOrgMember(
            ASIOrganizationMember aom) throws  TMSDatabaseException {
        try
        {
            // Removes only the membership row; the user itself stays. No transaction is opened.
            getEntityManager().remove(aom);
        }catch (Throwable e)
        {
            throw new TMSDatabaseException(e.toString());
        }

    }


    /**
     * This method is to returns the ASIOrganizationResource by Id
     *
     * @param id  id of the ASIOrganizationResource object
     * @return an ASIOrganizationResource object
     */
    public ASIOrganizationResource selectASIOrgResourceById(Long id)
    {
        // Primary key lookup; null when no organization resource link has this id.
        Query query = getEntityManager().createQuery(
                "select aor from ASIOrganizationResource aor where aor.id =?");
        query.setParameter(1, id);
        ASIOrganizationResource result = null;
        try
        {
            result = (ASIOrganizationResource)query.getSingleResult();
        } catch (NoResultException nre) {
            result = null;
        }
        return result;
    }

    /**
     * This method is for deleting an ASIOrganizationResource object

     * @param orgRes ASIOrganizationResource object to be deleted
     * @throws TMSDatabaseException
     */
    public void deleteASIOrgResource(
            ASIOrganizationResource orgRes) throws  TMSDatabaseException {
        try
        {
            // Removes only the link; the protected resource itself stays. No transaction is
            // opened.
            getEntityManager().remove(orgRes);
        }catch (Throwable e)
        {
            throw new TMSDatabaseException(e.toString());
        }

    }



    /**
     * This method is to save a new ASIOrganizationMember object

     * @param asiOrgMem object to be saved
     * @throws TMSDatabaseException
     */
    public void saveASIOrganizationMember(ASIOrganizationMember asiOrgMem) throws  TMSDatabaseException{
        // The canShareMembers rule is checked first and its violation is thrown as is; only a
        // failure of persist itself is wrapped.
        enforceCanShareMemberRule(asiOrgMem);
        try
        {
            getEntityManager().persist(asiOrgMem);
        }catch (Throwable e)
        {
            throw new TMSDatabaseException(e.toString());
        }

    }

    /**
     * This method saves a new ASIOrganizationResource object
     *
     * @param asiOrgRes the ASIOrganizationResource to be saved
     * @throws TMSDatabaseException
     */
    public void saveASIOrganizationResource(ASIOrganizationResource asiOrgRes) throws  TMSDatabaseException{
        // The canShareResources rule is checked before persisting; only a failure of persist
        // itself is wrapped.
        enforceCanShareResourcesRule(asiOrgRes);
        try
        {
            getEntityManager().persist(asiOrgRes);
        }catch (Throwable e)
        {
            throw new TMSDatabaseException(e.toString());
        }

    }

    /**
     * This method will check for cyclic dependencies between the Organization
     * Units
     * @param orgUnit the Organization Unit
     * @param newParent the new parent of the Organization Unit
     * @return True - if there is cyclic dependency between the organization units
     */
    public boolean isCyclicDependency(ASIOrganizationUnit orgUnit,ASIOrganizationUnit newParent){
        // Walks up from the proposed parent: with units Root, Sales under Root and East under
        // Sales, moving Root under East checks East, then Sales, then Root, which matches, so the
        // result is true. Like the role check, the walk assumes the current chain already ends at
        // a root.
        if (newParent == null) return false;
        if (orgUnit.getId()==newParent.getId()) return true;
        return isCyclicDependency(orgUnit,newParent.getParentOrganization());
    }


    /**
     * This method is to select all the ASIOrganizationMember objects by passing an ASIOrganizationUnit
     * @param organization 
     * @return list of ASIOrganizationMemeber objects
     */
    public List<ASIOrganizationMember> selectASIOrganizationMembersByOrg(ASIOrganizationUnit organization){
        // All memberships of one unit, in whatever order the query returns them.
        Query query = getEntityManager().createQuery("select aom from ASIOrganizationMember aom where aom.organization=?");
        query.setParameter(1, organization);
        List<ASIOrganizationMember> resultsList = query.getResultList();
        return resultsList;

    }

    /**
     * This method is to select all the ASIOrganizationResource objects by passing an ASIOrganizationUnit
     * @param organization
     * @return list ASIOrganizationResource objects
     */
    public List<ASIOrganizationResource> selectASIOrganizationResourcesByOrg(ASIOrganizationUnit organization){
        // All resource links of one unit.
        Query query = getEntityManager().createQuery("select aor from ASIOrganizationResource aor where aor.organization=?");
        query.setParameter(1, organization);
        List<ASIOrganizationResource> resultsList = query.getResultList();
        return resultsList;
    }

    /**
     * This method is to select all the permission ids based on a role object 
     * @param asiRole ASIRole object
     * @return list of ids
     */
    public List<Long> selectAllPermissionIdsByRole(ASIRole asiRole) {
        // Permission ids only; selectASIPermisssionByRole below returns the permission objects for
        // the same role.
        Query query = getEntityManager().createQuery("select ap.id from ASIPermission ap where ap.role=?");
        query.setParameter(1, asiRole);
        List<Long> resultsList = query.getResultList();
        return resultsList;

    }

    /**
     * This method is to select all the permission  based on a role object 
     * @param role ASIRole object
     * @return list of ASIPermission
     *
     */
    public List<ASIPermission> selectASIPermisssionByRole(ASIRole role) {
        Query query = getEntityManager().createQuery("select ap from ASIPermission ap where ap.role=?");
        query.setParameter(1, role);
        List<ASIPermission> resultsList = query.getResultList();
        return resultsList;
    }

    /**
     * Applicable Tenant Rules: 
     *  ->int MaxNumberOfUsers
     * This method counts the number of users of the associated tenant
     *
     */
    public int  getCountOfUsers() throws  TMSDatabaseException{
        // JPQL count returns a Long, and it is turned into an int through its text; a count above
        // Integer.MAX_VALUE fails that parse and comes back as TMSDatabaseException.
        Query query = getEntityManager().createQuery(
                "select count(u) from ASIUser u where u.tenant=?");
        query.setParameter(1, tenant);
        int result = 0;
        try {
            result = Integer.parseInt(query.getSingleResult().toString());
        } catch (NoResultException nre) {
            throw new  TMSDatabaseException(nre.getMessage(), nre);
        } catch (NumberFormatException nfe) {
            throw new  TMSDatabaseException(nfe.getMessage(), nfe);
        }
        return result;
    }

    /**
     * Applicable Tenant Rules: 
     *  ->int maxNumberOfRoles
     * This method counts the number of Roles of the associated tenant
     *
     */
    public int  getCountOfRoles() throws  TMSDatabaseException{
        // Counts this tenant's roles the same way as getCountOfUsers, including the same int
        // conversion through text.
        Query query = getEntityManager().createQuery(
                "select count(r) from ASIRole r where r.tenant=?");
        query.setParameter(1, tenant);
        int result = 0;
        try {
            result = Integer.parseInt(query.getSingleResult().toString());
        } catch (NoResultException nre) {
            throw new  TMSDatabaseException(nre.getMessage(), nre);
        } catch (NumberFormatException nfe) {
            throw new  TMSDatabaseException(nfe.getMessage(), nfe);
        }
        return result;
    }

    /**
     * Applicable Tenant Rules: 
     *  ->int maxDepthRoleHierarchy
     * This method returns the depth of the role in its inheritance chain
     *
     */
    public int getCurrentMaxDepthRoleHierarchy(ASIRole role){
        // Counts the role itself plus every role above it: a role that extends nothing has depth
        // 1, and with A extending B extending C, C is 1, B is 2 and A is 3. The recursion only
        // ends when a role with no extendsRole is reached.
        int depth = 0;
        if(role.getExtendsRole()!=null ){
            depth = getCurrentMaxDepthRoleHierarchy(role.getExtendsRole());
        }
        depth++;
        return depth;
    }

    /**
     *  Applicable Tenant Rules: 
     *  ->int maxDepthRoleHierarchy
     *  This method is for enforcing max role depth rule
     *
     */
    private  void enforceMaxRoleDepthTenantRule(ASIRole role) throws  TMSDatabaseException{
        // MAX DEPTH ROLE HIERARCHY RULE
        ASITenantRules tRules = tenant.getTenantRules();
        // Applies only when a maximum is set and the role extends another; a role that extends
        // nothing has depth 1 and is never rejected. With a maximum of 2, A extending B extending
        // C has depth 3 and is rejected.
        if (tRules.getMaxDepthRoleHierarchy()>0 && null != role.getExtendsRole()){
            int currentRoleDepth = getCurrentMaxDepthRoleHierarchy(role);
            if (currentRoleDepth > tRules.getMaxDepthRoleHierarchy()){
                throw new  TMSDatabaseException("Exceeds maximum allowed role depth. Branch depth: "+
                        currentRoleDepth+", max: "+tRules.getMaxDepthRoleHierarchy());
            }
        }
    }

    /**
     *  Applicable Tenant Rules: 
     *  ->int maxNumberOfRoles
     *  This method is for enforcing max No of roles Rule
     *
     */
    private void enforceMaxNoOfRolesRule() throws  TMSDatabaseException{
        // The count query runs even when the rule is off, so a failing count throws before the
        // limit is looked at.
        ASITenantRules tRules = tenant.getTenantRules();
        int noOfRoles = getCountOfRoles();
        int allowedNoOfRoles = tRules.getMaxNumberOfRoles();

        // The count excludes the role being added, hence >=: with a limit of 5, 4 existing roles
        // pass and 5 are rejected. A limit of 0 or less disables the rule.
        if (tRules.getMaxNumberOfRoles()>0 && noOfRoles >= allowedNoOfRoles )
        {   
            throw new  TMSDatabaseException("Exceeds maximum number of roles allowed" +
                    "Current number of Roles : "+noOfRoles+""+
                    "Allowed number of roles : "+allowedNoOfRoles);

        }

    }

    /**
    *  Applicable Tenant Rules: 
    *  ->string passwordEncryptionAlgorithm
    *  This method is for enforcing the PasssordEncrytionRule
    * 
    *
    */
    private void enforcePasswordEncryptionRule(ASIUser asiUser) throws  TMSDatabaseException{
        // PASSWORD ENCRYPTION RULE
        ASITenantRules tRules = tenant.getTenantRules();
        // The name is upper-cased so "none" and "system_default" also match the reserved strings;
        // any other name goes on to the Encryptor upper-cased, so "sha-256" becomes "SHA-256".
        String pswdEncrypRule = tRules.getPasswordEncryptionAlgorithm();

        if(pswdEncrypRule!=null){
            pswdEncrypRule = pswdEncrypRule.toUpperCase();
        }

        // Validating NONE
        if(NO_PASSWORD_ENCRYPTION_ALGORITH.equals(pswdEncrypRule)){
            // The algorithm field is cleared, so the check below skips encryption and the password
            // is stored as given.
            asiUser.setPasswordEncryption(null);
        }
        // Validating SYSTEM DEFAULT
        else if(SYSTEM_DEFAULT_PASSWORD_ENCRYPTION_ALGORITH.equals(pswdEncrypRule)){
            asiUser.setPasswordEncryption(SYSTEM_DEFAULT_PASSWORD_ENCRYPTION_ALGORITH_VALUE);
        }
        // Validating given string
        else {
            // Covers a named algorithm and also a null setting, which leaves the algorithm null
            // and the password as given.
            asiUser.setPasswordEncryption(pswdEncrypRule);
        }
        // SET ENCRYPTED password if the given string is valid
        String encryptedPswd="";
        // Both a null and an empty algorithm skip encryption, so the password is kept as it is.
        if(asiUser.getPasswordEncryption()!=null && asiUser.getPasswordEncryption().length()>0){
            encryptedPswd = encryptPassword(asiUser.getPasswordEncryption(),asiUser.getPassword());
            // The plain password is overwritten with the encrypted output, which is why the length
            // check must already have run and why saveUpdatedASIUser compares with the stored
            // value before calling this.
            asiUser.setPassword(encryptedPswd);
        }
    }

    /**
     *  This method is for encriapting password using the given algorithm.
     *  Returns an empty string if no algorithm is given.
     *
     */
    public String encryptPassword(String encryptionAlgorithm,String pswd ) throws  TMSDatabaseException{
        String encriptedPassword="";
        if(null!=encryptionAlgorithm && encryptionAlgorithm.length()>0){
            try{
                // The Encryptor singleton takes the password first and the algorithm second, the
                // reverse of this method's parameters.
                encriptedPassword=Encryptor.getInstance().encrypt(pswd,encryptionAlgorithm);
            }
            catch(EncryptionException e){
                // Encryption failures are reported with the algorithm name in the message.
                throw new  TMSDatabaseException("Encryption error encountered while creating user. Encryption alogirthm used is : "+encryptionAlgorithm);
            }
        }
        return encriptedPassword;
    }

    /**
     *  Applicable Tenant Rules: 
     *  ->int maxDepthOrganizationHierarchy
     *  This method is to update the Organization Unit 
     *@param orgUnit the orgUnit object that needs to be saved
     *
     */
    public void saveUpdatedASIOrganizationUnit(ASIOrganizationUnit orgUnit)
    throws TMSDatabaseException {
        // Only the depth rule applies on update, since the unit already counts toward the limit;
        // the tenant is reset to this manager's tenant before the check. No transaction is opened.
        orgUnit.setTenant(tenant);
        enforceMaxDepthOrgHierarchyTenantRule(orgUnit);
        try{
            getEntityManager().persist(orgUnit);
        }
        catch (Throwable e)
        {
            throw new TMSDatabaseException(e.toString());
        }
    }

    /**
     *  Applicable Tenant Rules: 
     *  ->int maxNumberOfOrganizationUnits
     *  ->int maxDepthOrganizationHierarchy
     *  This method is to save a new Organization Unit 
     *@param orgUnit the orgUnit object that needs to be saved
     */
    public void saveNewASIOrganizationUnit(ASIOrganizationUnit orgUnit)
    throws TMSDatabaseException {
        // The tenant is set first, then the count and depth rules run, both before persisting, so
        // a violation leaves nothing written. The count excludes the new unit, so a limit of 3
        // rejects a fourth unit.
        orgUnit.setTenant(tenant);
        // Validating the max no. of org unit rule
        enforceMaxNumberOfOrgUnitRule();
        // Validating max deprh of org hierarchy rule
        enforceMaxDepthOrgHierarchyTenantRule(orgUnit);
        try{
            getEntityManager().persist(orgUnit);
        }
        catch (Throwable e)
        {
            throw new TMSDatabaseException(e.toString());
        }
    }



    /**
    * This metod is to select the organization units that has no parent organization
    *@return The root level organization unit , this can return NULL
    */
    public ASIOrganizationUnit selectTenantRootOrganizationUnit() {
        // Selects this tenant's unit that has no parent. None gives null, while more than one
        // parentless unit makes getSingleResult throw NonUniqueResultException, which is not
        // caught.
        Query query = getEntityManager().createQuery(
                "select aou from ASIOrganizationUnit aou where aou.tenant =? and aou.parentOrganization = null");
        query.setParameter(1, tenant);

        ASIOrganizationUnit asiOrgUnit = null;
        try
        {
            asiOrgUnit = (ASIOrganizationUnit) query.getSingleResult();
        }
        catch (NoResultException nre)
        {
            asiOrgUnit = null;
        }
        return asiOrgUnit;

    }

    /**
    * This metod is to select all the organization memberships of a user
    *@param user The user for which the ASIOrganizationMember objects are to be selected
    *@return list of the organization memberships of this user
    */

    public List<ASIOrganizationMember> selectAllMembersForUser(ASIUser user) {
        // Every membership of the user, across all organization units and tenants.
        Query query = getEntityManager().createQuery(
                "select mem from ASIOrganizationMember mem where mem.user=?");
        query.setParameter(1, user);
        List<ASIOrganizationMember> resultsList = query.getResultList();
        return resultsList;
    }




    /**
    * Applicable Tenant Rules: 
    * ->int maxNumberOfOrganizationUnits
    * This method counts the organization units of the tenant
    */
    private int getCountOfOrgUnit() throws TMSDatabaseException {
        // Counts this tenant's organization units, with the same int conversion through text as
        // getCountOfUsers.
        Query query = getEntityManager().createQuery(
                "select count(aou) from ASIOrganizationUnit aou where aou.tenant=?");
        query.setParameter(1, tenant);
        int result = 0;
        try {
            result = Integer.parseInt(query.getSingleResult().toString());
        } catch (NoResultException nre) {
            throw new TMSDatabaseException(nre.getMessage(), nre);
        } catch (NumberFormatException nfe) {
            throw new TMSDatabaseException(nfe.getMessage(), nfe);
        }
        return result;
    }

    /**
    * Applicable Tenant Rules: 
    * -> boolean canShareResources 
    * This method is to check whether the resource is associted with any of the Organization Resource
    */

    private boolean isResourceReferenceByOrgResource(ASIProtectedResource asiProtectedResource) throws TMSDatabaseException {
        // Counts links to this resource in any organization unit of any tenant; any count above
        // zero means it is already linked.
        Query query = getEntityManager().createQuery(
                "Select count(aor) from ASIOrganizationResource aor where aor.resource = ?");
        query.setParameter(1, asiProtectedResource);
        int result = 0;
        try {
            result = Integer.parseInt(query.getSingleResult().toString());
        } catch (NoResultException nre) {
            throw new TMSDatabaseException(nre.getMessage(), nre);
        } catch (NumberFormatException nfe) {
            throw new TMSDatabaseException(nfe.getMessage(), nfe);
        }
        if(result > 0){ return true;}
        else{return false;}

    }


    /**
    * Applicable Tenant Rules: 
    * -> boolean canShareMembers 
    * This method is to check whether the user is associted with any of the Organization Members
    */

    private boolean isUserReferencedByOrgMember(ASIUser asiUser) throws TMSDatabaseException {
        // Counts memberships of this user in any organization unit; any count above zero means the
        // user is already a member somewhere.
        Query query = getEntityManager().createQuery(
                "Select count(aom) from ASIOrganizationMember aom where aom.user = ?");
        query.setParameter(1, asiUser);
        int result = 0;
        try {
            result = Integer.parseInt(query.getSingleResult().toString());
        } catch (NoResultException nre) {
            throw new TMSDatabaseException(nre.getMessage(), nre);
        } catch (NumberFormatException nfe) {
            throw new TMSDatabaseException(nfe.getMessage(), nfe);
        }
        if(result > 0){ return true;}
        else{return false;}

    }

    /**
    * Applicable Tenant Rules: 
    * -> int maxDepthOrganizationHierarchy
    * This method checks the depth of the Organization Hierarchy
    * of the orgUnit given as an argument against the tenant rule.
    * @param orgUnit OrgUnit object 
    
    */

    private void enforceMaxDepthOrgHierarchyTenantRule(ASIOrganizationUnit orgUnit) throws TMSDatabaseException {
        ASITenantRules tenantRules = tenant.getTenantRules();
        int maxDepthOrgHierarchyAllowed = 0;
        int currentDepthOfOrganizationHierarchy = 0;

        // Applies only when a maximum is set and the unit has a parent. The depth counts the unit
        // itself: with a maximum of 3 and Root, Division, Team, adding Squad under Team gives
        // depth 4, which is rejected.
        if(tenantRules.getMaxDepthOrganizationHierarchy()>0 && orgUnit.getParentOrganization()!= null){
            maxDepthOrgHierarchyAllowed = tenantRules.getMaxDepthOrganizationHierarchy();
            currentDepthOfOrganizationHierarchy = getCurrentDepthOfOrganizationHierarchy(orgUnit);

            if(currentDepthOfOrganizationHierarchy > maxDepthOrgHierarchyAllowed){
                throw new TMSDatabaseException("Eexceeds the maximum depth of OrganizationHierarchy allowd. "+
                        "Maximum Depth allowed: "+maxDepthOrgHierarchyAllowed+
                        " Depth after adding this organization unit becomes : "+currentDepthOfOrganizationHierarchy);

            }

        }

    }


    /**
    * Applicable Tenant Rules: 
    * -> int maxNumberOfOrganizationUnits
    * This method checks the MaxNumber Of Organization Units
    */

    private void enforceMaxNumberOfOrgUnitRule() throws TMSDatabaseException {
        ASITenantRules tenantRules = tenant.getTenantRules();
        int maxNoOfOrgUnitsAllowed = 0;
        int countOfOrgUnit = getCountOfOrgUnit();

        maxNoOfOrgUnitsAllowed = tenantRules.getMaxNumberOfOrganizaionUnits();
        // A limit of 0 or less disables the rule; the count excludes the new unit, hence >=.
        if ( maxNoOfOrgUnitsAllowed > 0 && countOfOrgUnit >= maxNoOfOrgUnitsAllowed) {
            throw new TMSDatabaseException("Exceeds the maximum number of OrganizationUnit allowed: " +
                    "Current number of organization unit is : "+countOfOrgUnit+" "+
                    "Allowed number of organization unit is : "+maxNoOfOrgUnitsAllowed);
        }

    }

   /**
    * Applicable Tenant Rules: 
    * -> boolean canShareMembers
    * This method is to enforce rule of sharing member in an organization
    *@param orgMember
    */

    private void enforceCanShareMemberRule(ASIOrganizationMember orgMember) throws TMSDatabaseException {
        ASITenantRules tenantRules = tenant.getTenantRules();
        // When sharing is off, a user who already has any membership, even in the same unit,
        // cannot get another; when it is on, no check is made.
        if (tenantRules.isCanShareMembers() == false && isUserReferencedByOrgMember(orgMember.getUser())) {
            throw new TMSDatabaseException("Violation of canShareMember tenant rule : " +
            "Some of users are already shared with other organization units."); 
        }
    }
    
    /**
     * Applicable Tenant Rules: 
     * -> boolean canShareResources
     * This method is to enforce rule of sharing resources in an organization
     * @param orgResource
     */

    private void enforceCanShareResourcesRule(ASIOrganizationResource orgResource) throws TMSDatabaseException {
        ASITenantRules tenantRules = tenant.getTenantRules();
        // When sharing is off, a resource already linked to any unit cannot be linked again, even
        // to the same unit.
        if (tenantRules.isCanShareResources() == false && isResourceReferenceByOrgResource(orgResource.getResource())) {
            throw new TMSDatabaseException("Violation of canShareResources tenant rule : " +
            " Some of resources are already shared with other organization units."); 
        }
    }

  
    
    /**
    * This method returns the depth of the Organization Hierarchy
    * of the orgUnit given as an argument.
    * @param orgUnit OrgUnit object 
    * @return Depth of the Organization Hierarchy 

    */
    private int getCurrentDepthOfOrganizationHierarchy(ASIOrganizationUnit orgUnit){
        // Counts the unit itself plus every ancestor: a root is 1, a child of the root is 2. The
        // recursion ends at the first unit whose parent is null.
        int depth = 0;
        if(orgUnit.getParentOrganization()!=null ){
            depth = getCurrentDepthOfOrganizationHierarchy(orgUnit.getParentOrganization());
        }
        depth++;
        return depth;

    }

    /**
    * This method comapres and update a user property
    * @param asiUser  
    * @param propertyName
    * @param propertyValue
    * @throws TMSDatabaseException
    *
    */
    public void updateASIUserProperty(ASIUser asiUser,String propertyName,String propertyValue) throws TMSDatabaseException {

        //  get existing user properties
        List<ASIUserProperty> asiUserProperties = getASIUserPropertiesForUser(asiUser);
        // find the property to be updated
        ASIUserProperty propertyToUpdate = null;
        // Property names are compared ignoring case, and the first match in query order is taken;
        // a new property keeps the name as passed.
        for(ASIUserProperty pro : asiUserProperties){
            if(pro.getPropertyName().equalsIgnoreCase(propertyName)){
                propertyToUpdate = pro;
                break;
            }
        }

        if(propertyToUpdate!=null){
            // The existing property is already managed, so changing its value is enough; the
            // persist below leaves it as it is and the commit writes the change.
            propertyToUpdate.setPropertyValue(propertyValue);
        }
        else{
            // With no match, a new property is built for this user and inserted on commit.
            propertyToUpdate = new ASIUserProperty();
            propertyToUpdate.setUser(asiUser);
            propertyToUpdate.setPropertyName(propertyName);
            propertyToUpdate.setPropertyValue(propertyValue);
        }

        try{
            // Runs in its own transaction, so this must not be called while a transaction on this
            // manager is active.
            beginTransaction();
            getEntityManager().persist(propertyToUpdate);
            commitTransaction();
        }     
        catch (Throwable e)
        {
            rollbackActiveTransaction();
            throw new TMSDatabaseException(e.toString());
        }

    }

    /**
     * Method to return List of ASIuserProperties corresponding to the ASIuser
     * @param asiUser
     * @return list of ASIUserProperty
     */

    private List<ASIUserProperty> getASIUserPropertiesForUser(ASIUser asiUser) {
        // All properties of the user, found through the user reference; there is no tenant filter.
        Query query = getEntityManager().createQuery(
                "select aup from ASIUserProperty aup where aup.user =?");
        query.setParameter(1, asiUser);
        List<ASIUserProperty> properties = null;
        try {
            // getResultList returns an empty list when the user has no properties, so the loop in
            // updateASIUserProperty then finds no match and a new property is created.
            properties = query.getResultList();
        } catch (NoResultException nre) {
            properties = null;
        }

        return properties;

    }

}
