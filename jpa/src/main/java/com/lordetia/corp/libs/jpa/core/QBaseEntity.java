/*
 * Querydsl path type for BaseEntity that exposes its id as a numeric path; entity query types
 * build one over themselves to reuse that id path.
 */
package com.lordetia.corp.libs.jpa.core;

import com.mysema.query.types.Path;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;

/**
 * QBaseEntity is a Querydsl query type for BaseEntity
 */
@SuppressWarnings("serial")
public class QBaseEntity extends EntityPathBase<BaseEntity> {

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public QBaseEntity(Path<? extends BaseEntity> path) {
        super(path.getType(), path.getMetadata());
    }

}
