/*
 * Querydsl path type that mirrors Execution, so queries can refer to its properties with type
 * checks, for example QExecution.execution.executionDate.after(d). Scalar paths are built when the
 * fields initialize. The three association paths are built in the five-argument constructor, which
 * every other constructor reaches. Each association path is built only when the given PathInits
 * covers that property, and otherwise stays null. Root paths use DIRECT inits and nested paths use
 * DEFAULT.
 */
package com.lordetia.corp.projects.optimus.entities;

import com.lordetia.corp.libs.jpa.core.QBaseEntity;
import com.lordetia.corp.projects.optimus.enums.ExecutionResult;
import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.EnumPath;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.PathInits;

import java.util.Date;

/**
 * QExecution is a Querydsl query type for Execution
 */
@SuppressWarnings("serial")
public class QExecution extends EntityPathBase<Execution> {

    private static final long serialVersionUID = 1415403827L;

    /**
     * The inits given to root paths, including the static execution instance below.
     */
    private static final PathInits INITS = PathInits.DIRECT;

    /**
     * Shared root instance with query variable execution. Joining a second Execution in the same
     * query needs a new QExecution("e2") with its own variable.
     */
    public static final QExecution execution = new QExecution("execution");

    /**
     * Paths for BaseEntity's properties; id below is read from here.
     */
    public final QBaseEntity _super = new QBaseEntity(this);

    public final DateTimePath<Date> executionDate = createDateTime("executionDate", Date.class);

    public final QExecutionException executionException;

    public final EnumPath<ExecutionResult> executionResult = createEnum("executionResult", ExecutionResult.class);

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final QProcessDefinition processDefinition;

    public final QScheduledTask scheduledTask;

    public QExecution(String variable) {
        this(Execution.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    /**
     * Copies type and metadata from an existing path, choosing inits by whether that path is a
     * root.
     */
    public QExecution(Path<? extends Execution> path) {
        this(path.getType(), path.getMetadata(), path.getMetadata().isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QExecution(PathMetadata<?> metadata) {
        this(metadata, metadata.isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QExecution(PathMetadata<?> metadata, PathInits inits) {
        this(Execution.class, metadata, inits);
    }

    public QExecution(Class<? extends Execution> type, PathMetadata<?> metadata, PathInits inits) {
        super(type, metadata, inits);
        // executionException receives the nested inits for its own property, which limits how deep
        // the mutually referring Execution and ExecutionException paths are built. The other two
        // path types take no inits.
        this.executionException = inits.isInitialized("executionException") ? new QExecutionException(forProperty("executionException"), inits.get("executionException")) : null;
        this.processDefinition = inits.isInitialized("processDefinition") ? new QProcessDefinition(forProperty("processDefinition")) : null;
        this.scheduledTask = inits.isInitialized("scheduledTask") ? new QScheduledTask(forProperty("scheduledTask")) : null;
    }

}
