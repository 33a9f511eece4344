/*
 * Gives every entity a generated Long id and bases equality on it: two entities are equal only
 * when they have the same concrete class and the same non-null id.
 */
package com.lordetia.corp.libs.jpa.core;

import com.lordetia.corp.libs.common.domain.Identifiable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Superclass of the entities: a generated Long id, by which two entities are equal.
 */
@MappedSuperclass
public abstract class BaseEntity implements Identifiable<Long> {

    @Id
    @GeneratedValue
    private Long id;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // An entity without an id equals only itself, so two unsaved entities are never equal.
        return obj != null && getClass() == obj.getClass() && id != null && id.equals(((BaseEntity) obj).id);
    }

    @Override
    public int hashCode() {
        // Without an id the identity hash is used; once an id is set its hash takes over.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
