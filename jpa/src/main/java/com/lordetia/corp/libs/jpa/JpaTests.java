package com.lordetia.corp.libs.jpa;

import com.lordetia.corp.libs.jpa.eclipselink.QueryStatsProfiler;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.Before;
import org.springframework.test.context.junit4.AbstractTransactionalJUnit4SpringContextTests;
import org.springframework.test.context.transaction.BeforeTransaction;

/**
 * Superclasse para classes de teste JPA. Fornece um <code>EntityManager</code> para a subclasse.
 * <p>
 * <b>ATENÇÃO:</b><br>
 * É preciso utilizar a anotação <code>@ContextConfiguration(classes = ...)</code>, e informar
 * a classe compartilhada entre testes (<code>JpaConfig</code>).
 */
public abstract class JpaTests extends AbstractTransactionalJUnit4SpringContextTests {

    /**
     * Static, so it is shared by every test class in the JVM; initialize() runs only for the first
     * subclass that executes a test.
     */
    private static boolean initialized = false;

    @PersistenceContext
    protected EntityManager entityManager;

    @BeforeTransaction
    public void initializeFirstTime() {
        if (!initialized) {
            initialize();
            initialized = true;
        }
    }

    /**
     * Executado uma única vez, antes da primeira transação de teste.
     */
    public void initialize() {

    }

    /**
     * Runs inside the test transaction, so reset() has an active EntityManager to flush and clear.
     */
    @Before
    public void clearStats() {
        QueryStatsProfiler.clear();
        reset();
    }

    /**
     * Flushing before clearing sends pending changes to the database, so later queries hit SQL
     * rather than the persistence context.
     */
    protected void reset() {
        entityManager.flush();
        entityManager.clear();
    }

}
