package com.solnotor.services.security.provider.db.mgr;

import com.solnotor.services.security.provider.db.ASIUserAccount;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class ASIUserAccountManager extends AbstractEntityManager {

    public ASIUserAccountManager(EntityManager entityManager) {
        super(entityManager);
    }

    /**
     * Retrieve the user account by its guid
     * @param entityGuid the guid of the user account
     * @return the UserAccount, or null unless exactly one matches.
     */
    public ASIUserAccount selectASIUserProfileByID(String entityGuid) {
        Query query = getEntityManager().createQuery("select a from ASIUserAccount a where a.guid =?");
        query.setParameter(1, entityGuid);

        List<?> resultList =  query.getResultList();
        ASIUserAccount userAccount = null;
        // Zero matches and duplicate guids both give null, so callers cannot tell a missing
        // account from an ambiguous one.
        if ((null != resultList) && (resultList.size() == 1)) {
            userAccount = (ASIUserAccount)resultList.get(0);
        }
        return userAccount;
    }
}
