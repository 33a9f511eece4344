/*
 * Generic JPA repository that forwards the Spring Data CRUD, Specification and Querydsl methods to
 * a QueryDslJpaRepository delegate. It also adds filter-based and paged lookups that convert
 * between the library's Sort, Pageable and Page types and Spring Data's. The constructor resolves
 * the entity and id classes from the subclass's generic arguments and finds the entity's generated
 * Querydsl root path. The delegate and the EntityManager arrive later through setDelegate and
 * setEntityManager, and both must be set before any query method is used. Protected helpers let
 * subclasses build JPAQuery objects against that root and page, count, fetch or bulk-delete with
 * them.
 */
package com.lordetia.corp.libs.jpa.core;

import com.lordetia.corp.libs.common.domain.Filter;
import com.lordetia.corp.libs.common.domain.Identifiable;
import com.lordetia.corp.libs.common.domain.Page;
import com.lordetia.corp.libs.common.domain.Pageable;
import com.lordetia.corp.libs.common.domain.SimplePage;
import com.lordetia.corp.libs.common.domain.Sort;
import com.lordetia.corp.libs.jpa.domain.SpringDataConverter;
import com.lordetia.corp.libs.jpa.factory.EntityManagerAware;
import com.lordetia.corp.libs.jpa.factory.RepositoryAware;
import com.lordetia.corp.libs.jpa.util.SpecificationBuilder;
import com.mysema.query.jpa.impl.JPADeleteClause;
import com.mysema.query.jpa.impl.JPAQuery;
import com.mysema.query.types.EntityPath;
import com.mysema.query.types.Expression;
import com.mysema.query.types.OrderSpecifier;
import com.mysema.query.types.Predicate;
import com.mysema.query.types.path.EntityPathBase;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;

import lombok.SneakyThrows;

import org.springframework.core.GenericTypeResolver;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.domain.Specifications;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.support.QueryDslJpaRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;
import org.springframework.data.repository.Repository;

/**
 * Superclasse base para todos os <code>Repository</code>s que utilizam configurações JPA.
 *
 * @param &lt;T&gt; Tipo da entidade persistente (implementação do Domínio).
 * @param &lt;ID&gt; Tipo do identificador da entidade persistente (implementação do Domínio).
 */
public class JpaDefaultRepository<T extends Identifiable<ID>, ID extends Serializable>
        implements DefaultRepository<T, ID>,
        JpaSpecificationExecutor<T>,
        QueryDslPredicateExecutor<T>,
        RepositoryAware<QueryDslJpaRepository<T, ID>, T, ID>,
        EntityManagerAware {

    /**
     * Injected after construction. Every delegating method below dereferences it.
     */
    protected QueryDslJpaRepository<T, ID> delegate;
    protected EntityManager entityManager;

    protected Class<T> entityClass;
    protected Class<ID> idClass;
    /**
     * Static entity path from the generated Q class. createQuery, the root-typed findAll and
     * findOne helpers, and delete use it as the query root.
     */
    protected final EntityPathBase<T> root;

    @SneakyThrows
    public JpaDefaultRepository() {
        // Resolves T and ID from the concrete subclass against Repository. Index 0 is the entity
        // class and index 1 is the id class.
        @SuppressWarnings("unchecked")
        final Class<T>[] typeArguments = (Class<T>[])
                GenericTypeResolver.resolveTypeArguments(getClass(), Repository.class);
        entityClass = typeArguments[0];
        @SuppressWarnings("unchecked")
        final Class<ID> _idClass = (Class<ID>) typeArguments[1];
        idClass = _idClass;

        // A classe QueryDsl gerada fica no mesmo pacote, com o prefixo "Q".
        final StringBuilder rootName = new StringBuilder(entityClass.getName());
        final int dot = rootName.lastIndexOf(".");
        // Inserts "Q" after the last dot. For example, com.acme.Order becomes com.acme.QOrder.
        // With no dot, lastIndexOf gives -1 and the name becomes QOrder.
        rootName.insert(dot + 1, "Q");

        @SuppressWarnings("unchecked")
        final Class<EntityPathBase<T>> rootClass = (Class<EntityPathBase<T>>)
                Class.forName(rootName.toString());
        EntityPathBase<T> rootPath = null;
        // Keeps a public static field whose type is an EntityPathBase. If several match, the last
        // one in getFields order is used. If none match, root stays null.
        for (final Field field : rootClass.getFields()) {
            if (EntityPathBase.class.isAssignableFrom(field.getType())
                            && Modifier.isStatic(field.getModifiers())) {
                @SuppressWarnings("unchecked")
                final EntityPathBase<T> node = (EntityPathBase<T>) field.get(null);
                rootPath = node;
            }
        }
        root = rootPath;
    }

    @Override
    public List<T> findAll(final Sort sort) {
        // Converts the library's Sort to Spring Data's before delegating. findAll(Pageable) below
        // converts the page back the same way.
        final org.springframework.data.domain.Sort newSort = SpringDataConverter.convertSort(sort);
        return delegate.findAll(newSort);
    }

    @Override
    public Page<T> findAll(final Pageable pageable) {
        final org.springframework.data.domain.Pageable newPageable =
                SpringDataConverter.convertPageable(pageable);
        final org.springframework.data.domain.Page<T> page = delegate.findAll(newPageable);
        return SpringDataConverter.convertPage(page);
    }

    @Override
    public List<T> findAll(final Collection<Filter> filters) {
        // Builds a Specification from the filters and runs it without paging, through
        // findAll(Specification).
        final Specifications<T> spec = SpecificationBuilder.build(filters, entityClass);
        return findAll(spec);
    }

    @Override
    public Page<T> find(final Collection<Filter> filters, final Pageable pageable) {
        // A null fetch collection means no extra associations are requested from
        // SpecificationBuilder.
        return find(filters, null, pageable);
    }

    @Override
    public Page<T> find(final Collection<Filter> filters, final Collection<String> fetches,
                        final Pageable pageable) {
        // Filters and fetches become one Specification. The page request is converted to Spring
        // Data's form, and the resulting Spring page is converted back to the library's Page.
        final Specifications<T> spec = SpecificationBuilder.build(filters, fetches, entityClass);
        final org.springframework.data.domain.Pageable newPageable =
                SpringDataConverter.convertPageable(pageable);
        final org.springframework.data.domain.Page<T> page = delegate.findAll(spec, newPageable);
        return SpringDataConverter.convertPage(page);
    }

    @Override
    public ID getId(final T entity) {
        ID id = entity.getId();
        // A new entity may not have a generated id until its insert is flushed. Flushing and
        // reading the id again returns the assigned value, at the cost of writing all pending
        // changes.
        if (id == null) {
            entityManager.flush();
            id = entity.getId();
        }
        return id;
    }

    /**
     * Writes pending changes, then detaches every managed entity. Later reads hit the database
     * instead of the first-level cache.
     */
    @Override
    public void synchronize() {
        entityManager.flush();
        entityManager.clear();
    }

    /**
     * Evicts the shared second-level cache of the factory, not the EntityManager's own persistence
     * context.
     */
    @Override
    public void clearCache() {
        entityManager.getEntityManagerFactory().getCache().evictAll();
    }

    /**
     * From here to the Querydsl helpers, each method passes straight to the delegate without
     * conversion.
     */
    @Override
    public <S extends T> S save(final S entity) {
        return delegate.save(entity);
    }

    @Override
    public <S extends T> List<S> save(final Iterable<S> entities) {
        return delegate.save(entities);
    }

    @Override
    public T findOne(final ID id) {
        return delegate.findOne(id);
    }

    @Override
    public boolean exists(final ID id) {
        return delegate.exists(id);
    }

    @Override
    public List<T> findAll() {
        return delegate.findAll();
    }

    @Override
    public List<T> findAll(final Iterable<ID> ids) {
        return delegate.findAll(ids);
    }

    @Override
    public long count() {
        return delegate.count();
    }

    @Override
    public void delete(final ID id) {
        delegate.delete(id);
    }

    @Override
    public void delete(final T entity) {
        delegate.delete(entity);
    }

    @Override
    public void delete(final Iterable<? extends T> entities) {
        delegate.delete(entities);
    }

    @Override
    public void deleteAll() {
        delegate.deleteAll();
    }

    @Override
    public void flush() {
        delegate.flush();
    }

    @Override
    public T saveAndFlush(final T entity) {
        return delegate.saveAndFlush(entity);
    }

    @Override
    public void deleteInBatch(final Iterable<T> entities) {
        delegate.deleteInBatch(entities);
    }

    @Override
    public T findOne(final Predicate predicate) {
        return delegate.findOne(predicate);
    }

    @Override
    public List<T> findAll(final Predicate predicate) {
        return delegate.findAll(predicate);
    }

    @Override
    public List<T> findAll(final Predicate predicate, final OrderSpecifier<?>... orders) {
        return delegate.findAll(predicate, orders);
    }

    @Override
    public org.springframework.data.domain.Page<T> findAll(final Predicate predicate,
                                                           final org.springframework
                                                                           .data.domain
                                                                           .Pageable pageable) {
        return delegate.findAll(predicate, pageable);
    }

    @Override
    public long count(final Predicate predicate) {
        return delegate.count(predicate);
    }

    @Override
    public T findOne(final Specification<T> spec) {
        return delegate.findOne(spec);
    }

    @Override
    public List<T> findAll(final Specification<T> spec) {
        return delegate.findAll(spec);
    }

    @Override
    public org.springframework.data.domain.Page<T> findAll(final Specification<T> spec,
                                                           final org.springframework
                                                                           .data.domain
                                                                           .Pageable pageable) {
        return delegate.findAll(spec, pageable);
    }

    @Override
    public List<T> findAll(final Specification<T> spec, final org.springframework.data
                                                                          .domain.Sort sort) {
        return delegate.findAll(spec, sort);
    }

    @Override
    public long count(final Specification<T> spec) {
        return delegate.count(spec);
    }

    /* From this point onwards are specific QueryDsl methods */
    protected JPAQuery createQuery(final EntityPathBase<?>... paths) {
        final JPAQuery query = new JPAQuery(entityManager);

        // The entity root is always the first from source. Extra paths are added as further
        // sources, so relating them needs an explicit where condition.
        query.from(new EntityPath<?>[]{root});

        for (final EntityPathBase<?> path : paths) {
            query.from(new EntityPath<?>[]{path});
        }
        return query;
    }

    /**
     * Convenience overload that queries only the entity root.
     */
    protected JPAQuery createQuery() {
        return createQuery(new EntityPathBase<?>[0]);
    }

    /**
     * Counts before offset and limit are applied, so the total covers every match. For example,
     * with 25 matching rows and a page size of 10, count is 25 and content holds at most 10 rows.
     * The sort argument of SimplePage is null.
     */
    protected <X> Page<X> findAll(final JPAQuery query, final Pageable pageable,
                                  final boolean distinct, final Expression<X> expression) {
        final long count = count(query, distinct);
        query.offset(pageable.getOffset());
        query.limit(pageable.getPageSize());
        final List<X> content = findAll(query, distinct, expression);
        return new SimplePage<>(content, pageable.getPageNumber(), pageable.getPageSize(), count,
                null);
    }

    protected <X> Page<X> findAll(final JPAQuery query, final Pageable pageable,
                                  final Expression<X> expression) {
        return findAll(query, pageable, false, expression);
    }

    protected Page<T> findAll(final JPAQuery query, final Pageable pageable,
                              final boolean distinct) {
        return findAll(query, pageable, distinct, root);
    }

    protected Page<T> findAll(final JPAQuery query, final Pageable pageable) {
        return findAll(query, pageable, false);
    }

    /**
     * When distinct is true, the flag is applied to the query object itself, so later use of the
     * same query stays distinct.
     */
    protected <X> List<X> findAll(final JPAQuery query, final boolean distinct,
                                  final Expression<X> expression) {
        return (distinct ? query.distinct().list(expression) : query.list(expression));
    }

    protected <X> List<X> findAll(final JPAQuery query, final Expression<X> expression) {
        return findAll(query, false, expression);
    }

    protected List<T> findAll(final JPAQuery query, final boolean distinct) {
        return findAll(query, distinct, root);
    }

    protected List<T> findAll(final JPAQuery query) {
        return findAll(query, false);
    }

    /**
     * The paged findAll calls this on the same query before adding offset and limit, so the count
     * is not cut to one page.
     */
    protected long count(final JPAQuery query, final boolean distinct) {
        return (distinct ? query.distinct().count() : query.count());
    }

    protected long count(final JPAQuery query) {
        return count(query, false);
    }

    /**
     * Returns one result for the expression, or null when nothing matches.
     */
    protected <X> X findOne(final JPAQuery query, final Expression<X> expression) {
        return query.singleResult(expression);
    }

    protected T findOne(final JPAQuery query) {
        return findOne(query, root);
    }

    /**
     * Runs a JPQL bulk delete on the root entity and returns the number of rows removed. The
     * delete goes straight to the database, so managed entities and cascades are not involved.
     */
    protected long delete(final Predicate predicate) {
        final JPADeleteClause deleteClause = new JPADeleteClause(entityManager, root);
        deleteClause.where(predicate);
        return deleteClause.execute();
    }

    /**
     * Called from outside after construction, together with setEntityManager, through the
     * RepositoryAware and EntityManagerAware contracts.
     */
    @Override
    public void setDelegate(final QueryDslJpaRepository<T, ID> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setEntityManager(final EntityManager entityManager) {
        this.entityManager = entityManager;
    }

}
