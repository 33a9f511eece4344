/*
 * Picks out, among the classes a ClassScanner finds under the given packages, those assignable to
 * Spring Data's Repository interface. The packages go straight to the base class, and this class
 * supplies only the isCandidate test, which ignores the metadata reader and checks the class
 * alone.
 */
package com.lordetia.corp.libs.jpa.factory;

import com.lordetia.corp.libs.spring.scan.ClassScanner;

import java.io.Serializable;

import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.data.repository.Repository;

/**
 * Encontra classes que implementam {@link Repository} no classpath
 */
public class RepositoryScanner extends ClassScanner<Repository<?, ? extends Serializable>> {
    
    public RepositoryScanner(Iterable<Package> packages) {
        super(packages);
    }
    
    @Override
    protected boolean isCandidate(
        final Class<?> candidateClass,
        final MetadataReader metadata)
    {
        return Repository.class.isAssignableFrom(candidateClass);
    }
}
