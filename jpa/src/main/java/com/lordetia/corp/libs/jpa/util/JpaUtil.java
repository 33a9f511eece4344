package com.lordetia.corp.libs.jpa.util;

import javax.persistence.EntityManager;

public class JpaUtil {
    
    /**
     * Limpa o cache do EntityManager
     * 
     * @param em
     */
    public static void clearCache(EntityManager em) {
        // Evicts the whole shared second-level cache of the factory, so it affects every
        // EntityManager built from it, not just this one.
        em.getEntityManagerFactory().getCache().evictAll();
    }
    
    private JpaUtil() {
        super();
    }
}
