/*
 * Querydsl path type that mirrors Parameter. It offers string paths for key and value, a boolean
 * path for relation and an entity path for processDefinition. Each constructor ends in the
 * five-argument one, which builds processDefinition only when the PathInits covers it. The static
 * parameter instance is a root with DIRECT inits, so
 * QParameter.parameter.processDefinition.name.eq(n) can appear in a predicate.
 */
package com.lordetia.corp.projects.optimus.entities;

import com.lordetia.corp.libs.jpa.core.QBaseEntity;
import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.BooleanPath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.PathInits;
import com.mysema.query.types.path.StringPath;

/**
 * QParameter is a Querydsl query type for Parameter
 */
@SuppressWarnings("serial")
public class QParameter extends EntityPathBase<Parameter> {

    private static final long serialVersionUID = 165872068L;

    /**
     * Applied to root paths only; nested QParameter instances get DEFAULT instead.
     */
    private static final PathInits INITS = PathInits.DIRECT;

    public static final QParameter parameter = new QParameter("parameter");

    public final QBaseEntity _super = new QBaseEntity(this);

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final StringPath key = createString("key");

    public final QProcessDefinition processDefinition;

    public final BooleanPath relation = createBoolean("relation");

    public final StringPath value = createString("value");

    /**
     * Root path named by the query variable, for example new QParameter("p") to alias a second
     * Parameter in a join.
     */
    public QParameter(String variable) {
        this(Parameter.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QParameter(Path<? extends Parameter> path) {
        this(path.getType(), path.getMetadata(), path.getMetadata().isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QParameter(PathMetadata<?> metadata) {
        this(metadata, metadata.isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QParameter(PathMetadata<?> metadata, PathInits inits) {
        this(Parameter.class, metadata, inits);
    }

    public QParameter(Class<? extends Parameter> type, PathMetadata<?> metadata, PathInits inits) {
        super(type, metadata, inits);
        // QProcessDefinition's constructor takes no inits; its paths, including its parameters
        // list, are built as fields regardless.
        this.processDefinition = inits.isInitialized("processDefinition") ? new QProcessDefinition(forProperty("processDefinition")) : null;
    }

}
