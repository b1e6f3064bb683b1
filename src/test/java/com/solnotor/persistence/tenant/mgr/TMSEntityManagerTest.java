/*
 * Checks TMSEntityManager's per-thread handling: once a factory is set, a manager that is created
 * or handed in is visible only on the thread that bound it, removing it closes it, and closing the
 * factory closes the one that was given.
 */
package com.solnotor.persistence.tenant.mgr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solnotor.services.security.provider.db.mgr.TestDatabase;

import java.util.concurrent.FutureTask;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.junit.Test;

public class TMSEntityManagerTest {

    @Test
    public void entityManagerIsBoundToTheCallingThreadOnly() throws Exception {
        EntityManagerFactory emf = TestDatabase.open();
        TMSEntityManager.setEntityManagerFactory(emf);
        // No manager is bound yet, so the getter throws rather than returning null.
        assertThrows(IllegalStateException.class, TMSEntityManager::getEntityManager);

        EntityManager em = TMSEntityManager.createEntityManager();
        assertSame(em, TMSEntityManager.getEntityManager());
        // Runs the getter on a new thread and answers true only when that thread gets
        // IllegalStateException; get() blocks until the answer is there.
        FutureTask<Boolean> otherThreadSeesNone = new FutureTask<Boolean>(() -> {
            try {
                TMSEntityManager.getEntityManager();
                return false;
            } catch (IllegalStateException e) {
                return true;
            }
        });
        new Thread(otherThreadSeesNone).start();
        assertTrue(otherThreadSeesNone.get());

        // Removing unbinds the manager and closes it, so this thread's getter throws again.
        TMSEntityManager.removeEntityManager();
        assertFalse(em.isOpen());
        assertThrows(IllegalStateException.class, TMSEntityManager::getEntityManager);

        EntityManager handedIn = emf.createEntityManager();
        TMSEntityManager.setEntityManager(handedIn);
        assertSame(handedIn, TMSEntityManager.getEntityManager());
        TMSEntityManager.removeEntityManager();

        // This closes the factory that TestDatabase.open returned.
        TMSEntityManager.closeEntityManagerFactory();
        assertFalse(emf.isOpen());
    }
}
