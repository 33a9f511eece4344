package com.lordetia.corp.projects.optimus.entities;

import com.lordetia.corp.libs.jpa.core.QBaseEntity;
import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

/**
 * QGroup is a Querydsl query type for Group
 */
@SuppressWarnings("serial")
public class QGroup extends EntityPathBase<Group> {

    /**
     * Default instance; "group" is a reserved word in queries, so it is aliased "group1".
     */
    public static final QGroup group1 = new QGroup("group1");

    /**
     * This delegates to the base entity's query type, so the inherited id path comes from there.
     */
    public final QBaseEntity _super = new QBaseEntity(this);

    //inherited
    public final NumberPath<Long> id = _super.id;

    /**
     * The path for Group's name field, for use in where and orderBy clauses.
     */
    public final StringPath name = createString("name");

    public QGroup(String variable) {
        super(Group.class, PathMetadataFactory.forVariable(variable));
    }

    public QGroup(Path<? extends Group> path) {
        super(path.getType(), path.getMetadata());
    }

    public QGroup(PathMetadata<?> metadata) {
        super(Group.class, metadata);
    }

}
