/*
 * Querydsl path type that mirrors ProcessDefinition, with string and boolean paths for its columns
 * and a list path for parameters. It has no single-valued association to build, so none of its
 * constructors take PathInits and each passes its arguments straight to EntityPathBase.
 */
package com.lordetia.corp.projects.optimus.entities;

import com.lordetia.corp.libs.jpa.core.QBaseEntity;
import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.BooleanPath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.ListPath;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.PathInits;
import com.mysema.query.types.path.StringPath;

/**
 * QProcessDefinition is a Querydsl query type for ProcessDefinition
 */
@SuppressWarnings("serial")
public class QProcessDefinition extends EntityPathBase<ProcessDefinition> {

    private static final long serialVersionUID = 640824381L;

    public static final QProcessDefinition processDefinition = new QProcessDefinition("processDefinition");

    /**
     * Paths for BaseEntity's properties; id is read from here.
     */
    public final QBaseEntity _super = new QBaseEntity(this);

    public final StringPath bean = createString("bean");

    public final BooleanPath deleted = createBoolean("deleted");

    public final StringPath description = createString("description");

    public final BooleanPath executable = createBoolean("executable");

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final StringPath name = createString("name");

    /**
     * Each element is a QParameter built with DIRECT inits, so parameters.any().key.eq(k) can
     * match definitions having some parameter with that key.
     */
    public final ListPath<Parameter, QParameter> parameters = this.<Parameter, QParameter>createList("parameters", Parameter.class, QParameter.class, PathInits.DIRECT);

    public QProcessDefinition(String variable) {
        super(ProcessDefinition.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Takes type and metadata from an existing path, so this type can wrap a nested path or a
     * single-table subclass type.
     */
    public QProcessDefinition(Path<? extends ProcessDefinition> path) {
        super(path.getType(), path.getMetadata());
    }

    public QProcessDefinition(PathMetadata<?> metadata) {
        super(ProcessDefinition.class, metadata);
    }

}
