/*
 * Querydsl path type for UserPermission, with an id path shared with the BaseEntity path built
 * over this one and a name path. It can be built from a variable name, from an existing path, or
 * from metadata, as when it is nested under another entity's property.
 */
package com.lordetia.corp.projects.optimus.entities;

import com.lordetia.corp.libs.jpa.core.QBaseEntity;
import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

/**
 * QUserPermission is a Querydsl query type for UserPermission
 */
@SuppressWarnings("serial")
public class QUserPermission extends EntityPathBase<UserPermission> {

    public static final QUserPermission userPermission = new QUserPermission("userPermission");

    /**
     * Built over this same path, so the id path below is this permission's id.
     */
    public final QBaseEntity _super = new QBaseEntity(this);

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final StringPath name = createString("name");

    public QUserPermission(String variable) {
        super(UserPermission.class, PathMetadataFactory.forVariable(variable));
    }

    public QUserPermission(Path<? extends UserPermission> path) {
        super(path.getType(), path.getMetadata());
    }

    public QUserPermission(PathMetadata<?> metadata) {
        super(UserPermission.class, metadata);
    }

}
