/*
 * Only hands an entity manager to the shared base class; adds no queries.
 */
package com.solnotor.services.security.provider.db.mgr;

import javax.persistence.EntityManager;

public class ASIRoleManager extends AbstractEntityManager {

        public ASIRoleManager(EntityManager em) {
                super(em);
        }


}
