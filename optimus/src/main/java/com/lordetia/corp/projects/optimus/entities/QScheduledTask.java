/*
 * Querydsl path type that mirrors ScheduledTask. It has string paths for name and cron expression,
 * date-time paths for the last and next execution, a number path for repeatInterval and a list
 * path for linked process definitions. With no single-valued association it needs no PathInits, so
 * each constructor hands type and metadata straight to EntityPathBase.
 */
package com.lordetia.corp.projects.optimus.entities;

import com.lordetia.corp.libs.jpa.core.QBaseEntity;
import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.ListPath;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.PathInits;
import com.mysema.query.types.path.StringPath;

import java.util.Date;

/**
 * QScheduledTask is a Querydsl query type for ScheduledTask
 */
@SuppressWarnings("serial")
public class QScheduledTask extends EntityPathBase<ScheduledTask> {

    private static final long serialVersionUID = -196930451L;

    /**
     * Static root instance with query variable scheduledTask.
     */
    public static final QScheduledTask scheduledTask = new QScheduledTask("scheduledTask");

    public final QBaseEntity _super = new QBaseEntity(this);

    public final StringPath cronExpression = createString("cronExpression");

    //inherited
    public final NumberPath<Long> id = _super.id;

    /**
     * Date-time paths support comparisons such as nextExecution.before(now) to select tasks that
     * are due.
     */
    public final DateTimePath<Date> lastExecution = createDateTime("lastExecution", Date.class);

    public final StringPath name = createString("name");

    public final DateTimePath<Date> nextExecution = createDateTime("nextExecution", Date.class);

    /**
     * any() on this list tests whether some linked definition matches, for example
     * processDefinitions.any().name.eq(x).
     */
    public final ListPath<ProcessDefinition, QProcessDefinition> processDefinitions = this.<ProcessDefinition, QProcessDefinition>createList("processDefinitions", ProcessDefinition.class, QProcessDefinition.class, PathInits.DIRECT);

    /**
     * Typed as Long even though the entity field is a primitive long, because paths need a
     * reference type.
     */
    public final NumberPath<Long> repeatInterval = createNumber("repeatInterval", Long.class);

    public QScheduledTask(String variable) {
        super(ScheduledTask.class, PathMetadataFactory.forVariable(variable));
    }

    public QScheduledTask(Path<? extends ScheduledTask> path) {
        super(path.getType(), path.getMetadata());
    }

    public QScheduledTask(PathMetadata<?> metadata) {
        super(ScheduledTask.class, metadata);
    }

}
