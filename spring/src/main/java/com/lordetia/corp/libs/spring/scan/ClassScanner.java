/*
 * Finds classes under a set of packages and keeps those a subclass accepts. find turns each
 * package into a classpath pattern through getResources, reads each matching class file's
 * metadata, loads the class by name and lets isCandidate decide; accepted classes come back in
 * discovery order. Checked exceptions are rethrown unchecked by SneakyThrows.
 */
package com.lordetia.corp.libs.spring.scan;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.util.ClassUtils;
import org.springframework.util.SystemPropertyUtils;

public abstract class ClassScanner<T> {
    
    private final ResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver ();


    private final MetadataReaderFactory metadataReaderFactory = 
        new CachingMetadataReaderFactory (resourcePatternResolver);


    private final Iterable<Package> packages;

    @SneakyThrows
    public List<Class<? extends T>> find () {
        // A LinkedHashSet drops resources found twice when packages overlap, such as a package and
        // one of its subpackages, while keeping scan order.
        Set<Resource> resources = new LinkedHashSet<> ();
        for (Package pkg : packages) {
            resources.addAll (getResources (pkg));
        }

        List<Class<? extends T>> list = new ArrayList<> ();

        for (Resource resource: resources) {
            MetadataReader metadata = metadataReaderFactory.getMetadataReader (resource);
            String className = metadata.getClassMetadata ().getClassName ();
            // Class.forName loads and initializes the class, so static initializers run for every
            // scanned class, not only for accepted ones.
            Class<?> candidate = Class.forName (className);
            if (isCandidate (candidate, metadata)) {
                // This unchecked cast is only as sound as isCandidate's check that the class is
                // assignable to T.
                list.add ((Class<? extends T>)candidate);
            }

        }

        return list;
    }


    @SneakyThrows
    protected List<Resource> getResources (final Package basePackage) {
        String packagePath = basePackage.getName ();

        String path = ClassUtils.convertClassNameToResourcePath (SystemPropertyUtils.resolvePlaceholders (packagePath));
        String resolved = "classpath*:" + path + "/" + "**/*.class";

        return Arrays.asList (resourcePatternResolver.getResources (resolved));
    }

    protected abstract boolean isCandidate (final Class<?> candidateClass, final MetadataReader metadata);


    @ConstructorProperties ({"packages"})
    public ClassScanner (final Iterable<Package> packages) {
        this.packages = packages;
    }
    

}
