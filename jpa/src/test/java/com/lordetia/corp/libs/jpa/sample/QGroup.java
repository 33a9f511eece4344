/*
 * Querydsl path type for the sample Group, with an id path taken from the BaseEntity path and a
 * name path.
 */
package com.lordetia.corp.libs.jpa.sample;

import com.lordetia.corp.libs.jpa.core.QBaseEntity;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

@SuppressWarnings("serial")
public class QGroup extends EntityPathBase<Group> {

    /**
     * The default variable is group1; group alone would clash with the JPQL keyword GROUP.
     */
    public static final QGroup group = new QGroup("group1");

    /**
     * Built over this path, so the id below is this group's id.
     */
    public final QBaseEntity _super = new QBaseEntity(this);

    public final NumberPath<Long> id = _super.id;

    public final StringPath name = createString("name");

    public QGroup(String variable) {
        super(Group.class, PathMetadataFactory.forVariable(variable));
    }

    public QGroup(PathMetadata<?> metadata) {
        super(Group.class, metadata);
    }

}
