/*
 * Turns Filter objects and dotted fetch paths into Spring Data JPA Specifications. All the public
 * overloads funnel into the four-argument build, which makes one specification per kept filter and
 * chains them with AND. Each filter's predicate is built lazily when toPredicate runs: the dotted
 * field is resolved from the root, and a CriteriaBuilder call is chosen by the filter's condition.
 * The fetch paths become one more specification, always appended last, that adds LEFT fetch joins
 * and returns a true conjunction, so it never narrows the rows. makeDistinct wraps any
 * specification to switch on DISTINCT.
 */
package com.lordetia.corp.libs.jpa.util;

import com.lordetia.corp.libs.common.domain.Filter;
import com.lordetia.corp.libs.util.container.Pair;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.FetchParent;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.domain.Specifications;

public class SpecificationBuilder {
    /**
     * Converte os filtros em um {@link Specifications} do Spring Data JPA.
     * 
     * @param filters
     * @param clazz
     * @return
     */
    public static <T> Specifications<T> build(
        final Collection<Filter> filters,
        final Class<T> clazz)
    {
        // Passes removeEmptyFilters as false, so every filter is applied even when its value is
        // null or blank, and no fetch joins are added.
        return build(filters, false, clazz);
    }
    

    /**
     * Converte os filtros e os fetches em um {@link Specifications} do Spring Data JPA.
     * 
     * @param filters
     * @param fetches
     * @param clazz
     * @return
     */
    public static <T> Specifications<T> build(
        final Collection<Filter> filters,
        final Collection<String> fetches,
        final Class<T> clazz)
    {
        // Keeps every filter, including those with null or blank values, and adds the given fetch
        // joins.
        return build(filters, fetches, false, clazz);
    }
    
    /**
     * Converte os filtros em um {@link Specifications} do Spring Data JPA.
     * 
     * @param filters
     * @param removeEmptyFilters ignora filtros com valor nulo ou texto vazio
     * @param clazz Classe do bean
     * @return
     */
    public static <T> Specifications<T> build(
        final Collection<Filter> filters,
        final boolean removeEmptyFilters,
        final Class<T> clazz)
    {
        // A null fetch collection still yields a fetch specification, but one that adds no joins
        // and only returns a true conjunction.
        return build(filters, null, removeEmptyFilters, clazz);
    }
    
    /**
     * Converte os filtros e os fetches em um {@link Specifications} do Spring Data JPA.
     * 
     * @param filters
     * @param fetches
     * @param removeEmptyFilters ignora filtros com valor nulo ou texto vazio
     * @param clazz Classe do bean
     * @return
     */
    public static <T> Specifications<T> build(
        final Collection<Filter> filters,
        final Collection<String> fetches,
        final boolean removeEmptyFilters,
        final Class<T> clazz)
    {
        // Stays null until the first kept filter, which starts the chain; each later filter is
        // ANDed onto it.
        Specifications<T> spec = null;
        
        if (filters != null) {
            for (final Filter filter : filters) {
                // With removeEmptyFilters set, a filter is kept if its value is a non-null
                // non-String, or a String that is not blank after trim: "  " is dropped, while 0
                // or an empty list is kept. A condition such as IS_NULL whose value is null is
                // dropped as well.
                if (!removeEmptyFilters || (
                   (filter.getValue() != null
                    && !(filter.getValue() instanceof String))
                   || (filter.getValue() instanceof String
                      && !((String) filter.getValue()).trim().isEmpty())))
                {
                    if (spec == null) {
                        spec = build(filter, clazz);
                    } else {
                        spec = spec.and(build(filter, clazz));
                    }
                }
            }
        }
        
        // The fetch specification is appended in every case, so the result is never null, even
        // with no filters and null fetches.
        if (spec == null) {
            spec = build(fetches);
        } else {
            spec = spec.and(build(fetches));
        }
        
        return spec;
    }
          
    /**
     * Nothing is resolved here: the field path, the casts and the condition are all checked only
     * when toPredicate runs, so a bad field name or a wrongly typed value fails only when the
     * query is built.
     */
    public static <T> Specifications<T> build(final Filter filter, final Class<T> clazz) {   
        return Specifications.where(new Specification<T>() {
            public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                // A dotted field such as "address.city" walks nested attributes through getPath.
                final Path<?> path = getPath(filter.getField(), root);
                final Object value = filter.getValue();
                
                Predicate predicate = null;
                
                switch (filter.getCondition()) {
                    case EMPTY:
                        // Treats both an empty string and SQL NULL as empty.
                        predicate = builder.or(
                            builder.equal(path, ""),
                            builder.isNull(path)
                        );
                        break;
                    
                    case EMPTY_LIST:
                        // The field must be a collection attribute, and the test is whether it
                        // holds no elements.
                        predicate = builder.isEmpty((Expression<? extends Collection<?>>) path);
                        break;
                    
                    case EQUALS:
                        predicate = builder.equal(path, value);
                        break;
                    
                    case DATE_EQUALS:
                        // Calendar.getInstance uses the JVM's default time zone, so the day that
                        // is compared depends on that zone.
                        final Calendar dateCalendar = Calendar.getInstance();
                        dateCalendar.setTime((Date) value);
                        
                        // Compares the year, month and day through database functions, so the time
                        // of day on either side is ignored. Calendar months start at 0, hence the
                        // +1: a value in March has MONTH 2 and is compared as 3.
                        predicate = builder.and(
                            builder.equal(builder.function("year", Integer.class, path), dateCalendar.get(Calendar.YEAR)),
                            builder.equal(builder.function("month", Integer.class, path), dateCalendar.get(Calendar.MONTH) + 1),
                            builder.equal(builder.function("day", Integer.class, path), dateCalendar.get(Calendar.DAY_OF_MONTH))
                        );
                        break;
                         
                    case NOT_EQUALS:
                        predicate = builder.notEqual(path, value);
                        break;
    
                    case STARTS_WITH:
                        // Both the column and the value are upper-cased, so the match ignores
                        // case. A null value becomes just "%", which matches any non-null text.
                        predicate = builder.like(
                            builder.upper((Expression<String>) path),
                            (value == null ? "" : value.toString().toUpperCase()) + "%"
                        );
                        break;
                    
                    case ENDS_WITH:
                        // Upper-cases both sides like STARTS_WITH, with the wildcard in front: the
                        // value "son" gives the pattern "%SON".
                        predicate = builder.like(
                            builder.upper((Expression<String>) path),
                            "%" + (value == null ? "" : value.toString().toUpperCase())
                        );
                        break;
                        
                    case CONTAINS:
                        // Puts wildcards on both sides of the upper-cased value: "ab" gives
                        // "%AB%", and a null value gives "%%".
                        predicate = builder.like(
                            builder.upper(
                                (Expression<String>) path),
                                "%" + (value == null ? "" : value.toString().toUpperCase()) + "%"
                        );
                        break;
                        
                    case GE:
                        // A Date value uses the date comparison, and anything else is cast to
                        // Number; a String value throws ClassCastException here.
                        if (value instanceof Date) {
                            predicate = builder.greaterThanOrEqualTo((Expression<? extends Date>) path, (Date) value);
                        } else {
                            predicate = builder.ge((Expression<? extends Number>) path, (Number) value);
                        }
                        break;
                        
                    case GT:
                        // Splits Date and Number values the same way as GE.
                        if (value instanceof Date) {
                            predicate = builder.greaterThan((Expression<? extends Date>) path, (Date) value);
                        } else {
                            predicate = builder.gt((Expression<? extends Number>) path, (Number) value);
                        }
                        break;
                        
                    case LE:
                        // Splits Date and Number values the same way as GE.
                        if (value instanceof Date) {
                            predicate = builder.lessThanOrEqualTo((Expression<? extends Date>) path, (Date) value);
                        } else {
                            predicate = builder.le((Expression<? extends Number>) path, (Number) value);
                        }
                        break;
                        
                    case LT:
                        // Splits Date and Number values the same way as GE.
                        if (value instanceof Date) {
                            predicate = builder.lessThan((Expression<? extends Date>) path, (Date) value);
                        } else {
                            predicate = builder.lt((Expression<? extends Number>) path, (Number) value);
                        }
                        break;
                    
                    case IN:
                        // The value must be a Collection, and the field matches when it equals any
                        // of its elements.
                        predicate = ((Expression<?>) path).in((Collection<?>) value);
                        break;
                        
                    case MEMBER_OF:
                        // The reverse of IN: here the field is the collection, and the value must
                        // be one of its elements.
                        predicate = builder.isMember(value, (Expression<? extends Collection<Object>>) path);
                        break;
                        
                    case NOT_IN:
                        // The negated IN. It uses the same Collection cast, so a non-collection
                        // value fails the same way.
                        predicate = ((Expression<?>) path).in((Collection<?>) value).not();
                        break;
    
                    case IS_NOT_NULL:
                        predicate = builder.isNotNull(path);
                        break;
                    
                    case IS_NULL:
                        predicate = builder.isNull(path);
                        break;
                        
                    case BETWEEN:
                        // A null pair leaves predicate null, and the filter restricts nothing.
                        final Pair<?, ?> pair = (Pair<?, ?>) value;
                        
                        if (pair != null) {
                            // The type of the first bound picks the overload: Date bounds use the
                            // date form, and anything else is treated as Comparable. Both bounds
                            // are inclusive.
                            if (pair.getFirst() instanceof Date) {
                                predicate = builder.between(
                                    (Expression<? extends Date>) path,
                                    (Date) pair.getFirst(),
                                    (Date) pair.getSecond()
                                );
                            } else {
                                predicate = builder.between(
                                    (Expression<Comparable>) path,
                                    (Comparable) pair.getFirst(),
                                    (Comparable) pair.getSecond()
                                );
                            }
                        }
                        break;
                        
                        
                    // A condition with no case above fails when the query is built, rather than
                    // being ignored.
                    default:
                        throw new UnsupportedOperationException(
                            "Constraint " + filter.getCondition() + " not implemented yet!"
                        );
                }
                
                // Negates any condition; a null predicate from BETWEEN stays null.
                if (filter.isNot() && predicate != null) {
                    predicate = predicate.not();
                }
                
                return predicate;
            }
        });
    }
    
    /**
     * Cria uma especificação com o parâmetro DISTINCT
     * 
     * @param specification
     * @return
     */
    public static <T> Specifications<T> makeDistinct(final Specification<T> specification) {
        // DISTINCT is set on the query each time the predicate is built, before delegating. Fetch
        // joins over collections can repeat root rows, and DISTINCT collapses them.
        return Specifications.where(new Specification<T>() {
            public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                query.distinct(true);
                return specification.toPredicate(root, query, builder);
            }
        });
    }
    
    private static Path<?> getPath(
        final String fullPath, final Root<?> entityRoot)
    {
        // Splits on literal dots, which the regex escapes, and calls get once per segment: "a.b"
        // becomes root.get("a").get("b"). A null field throws NullPointerException.
        final String[] paths = fullPath.split("\\.");
        Path<?> path = entityRoot;
        
        for (final String subPath : paths) {
            path = path.get(subPath);
        }
        
        return path;
    }
    
    /**
     * The joins are added as a side effect of toPredicate, and the predicate it returns is always
     * true, so row filtering is unchanged.
     */
    private static <T> Specifications<T> build(final Collection<String> fetches) {
        return Specifications.where(new Specification<T>() {
            public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                if (fetches != null) {
                    // Maps each dotted prefix to its fetch, so shared prefixes reuse one join:
                    // "a.b" and "a.c" both hang off the single fetch for "a". The map is rebuilt
                    // on every call, so each query gets its own joins.
                    final Map<String, FetchParent<?, ?>> fetchMap = new HashMap<String, FetchParent<?, ?>>();
                
                    for (final String fetch : fetches) {
                        final String[] fetchLevels = fetch.split("\\.");
                        
                        String path = null, parentPath = null;   
                        
                        for (final String fetchLevel : fetchLevels) {
                            // Builds the cumulative path: for "a.b.c" the levels give "a", then
                            // "a.b", then "a.b.c".
                            path = path == null ? fetchLevel : parentPath + "." + fetchLevel;
                                
                            if (!fetchMap.containsKey(path)) {
                                // At the first level parentPath is null and the map holds no null
                                // key, so the fetch starts from the root; deeper levels fetch from
                                // their parent.
                                final FetchParent<?, ?> fetchParent = fetchMap.get(parentPath);
                                
                                // LEFT joins keep the root entities that have no related rows.
                                fetchMap.put(path, fetchParent == null ? root.fetch(fetchLevel, JoinType.LEFT) : fetchParent.fetch(fetchLevel, JoinType.LEFT));
                            } 
                            
                            // Advances even when the path was already mapped, so a reused prefix
                            // still serves as the parent for the next level.
                            parentPath = path;
                        }                        
                    }
                }
                
                // A true conjunction lets this specification be ANDed with the filters without
                // removing any rows.
                return builder.conjunction();
            }
        });
    }
    

    /**
     * Private, so the class is used only through its static methods.
     */
    private SpecificationBuilder() {
        super();
    }
}
