/*
 * Querydsl path type that mirrors ExecutionException for type-checked queries such as
 * QExecutionException.executionException.message.contains(s). String paths are set when the fields
 * initialize. The execution and processDefinition paths are built in the five-argument
 * constructor, which the others delegate to, and stay null when the given PathInits does not cover
 * them.
 */
package com.lordetia.corp.projects.optimus.entities;

import com.lordetia.corp.libs.jpa.core.QBaseEntity;
import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.PathInits;
import com.mysema.query.types.path.StringPath;

/**
 * QExecutionException is a Querydsl query type for ExecutionException
 */
@SuppressWarnings("serial")
public class QExecutionException extends EntityPathBase<ExecutionException> {

    private static final long serialVersionUID = 1190805596L;

    private static final PathInits INITS = PathInits.DIRECT;

    /**
     * Static root instance with query variable executionException; it is built with DIRECT inits.
     */
    public static final QExecutionException executionException = new QExecutionException("executionException");

    public final QBaseEntity _super = new QBaseEntity(this);

    public final QExecution execution;

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final StringPath message = createString("message");

    public final QProcessDefinition processDefinition;

    public final StringPath stackTrace = createString("stackTrace");

    public final StringPath type = createString("type");

    public QExecutionException(String variable) {
        this(ExecutionException.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QExecutionException(Path<? extends ExecutionException> path) {
        this(path.getType(), path.getMetadata(), path.getMetadata().isRoot() ? INITS : PathInits.DEFAULT);
    }

    /**
     * Root metadata gets DIRECT inits and nested metadata gets DEFAULT, matching the Path-based
     * constructor.
     */
    public QExecutionException(PathMetadata<?> metadata) {
        this(metadata, metadata.isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QExecutionException(PathMetadata<?> metadata, PathInits inits) {
        this(ExecutionException.class, metadata, inits);
    }

    public QExecutionException(Class<? extends ExecutionException> type, PathMetadata<?> metadata, PathInits inits) {
        super(type, metadata, inits);
        // Only the nested inits for "execution" are passed on, which bounds the chain back through
        // QExecution. Reaching deeper, as in execution.executionException.execution, needs a
        // QExecutionException built with explicit PathInits that name that path.
        this.execution = inits.isInitialized("execution") ? new QExecution(forProperty("execution"), inits.get("execution")) : null;
        this.processDefinition = inits.isInitialized("processDefinition") ? new QProcessDefinition(forProperty("processDefinition")) : null;
    }

}
