package com.lordetia.corp.libs.jpa.core;

import com.lordetia.corp.libs.common.domain.Filter;
import com.lordetia.corp.libs.common.domain.Page;
import com.lordetia.corp.libs.common.domain.Pageable;
import com.lordetia.corp.libs.common.domain.Sort;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.springframework.data.repository.CrudRepository;

/**
 * <code>Repository</code> genérico, com os métodos padrões para persistência de
 * <code>Entities</code>.
 */
public interface DefaultRepository<T, ID extends Serializable> extends CrudRepository<T, ID> {

    /**
     * Retorna uma lista com todas as instâncias do tipo <code>T</code>.
     */
    List<T> findAll();

    /**
     * Retorna uma lista com as instâncias do tipo <code>T</code> referenciadas pelos
     * identificadores informados.
     */
    List<T> findAll(Iterable<ID> ids);

    /**
     * Salva todas as instâncias informadas.
     */
    <S extends T> List<S> save(Iterable<S> entities);

    /**
     * Retorna uma lista com todas as instâncias do tipo <code>T</code>, de forma ordenada.
     */
    List<T> findAll(Sort sort);

    /**
     * Retorna uma página de instâncias do tipo <code>T</code>.
     */
    Page<T> findAll(Pageable pageable);

    /**
     * Força a sincronização entre o Domínio e o Banco de Dados.
     */
    void flush();

    /**
     * Salva uma instância do tipo <code>T</code>, e força a sincronização entre o Domínio e o Banco.
     */
    T saveAndFlush(T entity);

    /**
     * Remove instâncias em lote.
     */
    void deleteInBatch(Iterable<T> entities);

    /**
     * Returns all entities matching every filter; an empty collection is passed to the
     * specification builder unchanged.
     */
    List<T> findAll(Collection<Filter> filters);

    Page<T> find(Collection<Filter> filters, Pageable pageable);

    /**
     * fetches names associations to load in the same query; null means none.
     */
    Page<T> find(Collection<Filter> filters, Collection<String> fetches, Pageable pageable);

    /**
     * May flush the EntityManager to obtain an ID that the database generates.
     */
    ID getId(T entity);

    /**
     * Flushes pending changes and detaches all managed entities.
     */
    void synchronize();

    /**
     * Evicts every entity type from the shared second-level cache, not only T.
     */
    void clearCache();

}
