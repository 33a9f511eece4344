/*
 * Integration tests of the JPA setup on the sample H2 configuration. Before each test two groups
 * and five items are stored (hammer 3, saw 1, screwdriver 7 in tools; ball 2, sable 5 in toys).
 * The tests then check the renamed reserved table, filtered, paged and sorted finds, fetching an
 * association in the item query, and the repository's mix of Spring Data and Querydsl methods.
 */
package com.lordetia.corp.libs.jpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordetia.corp.libs.common.domain.Direction;
import com.lordetia.corp.libs.common.domain.Filter;
import com.lordetia.corp.libs.common.domain.Filter.Condition;
import com.lordetia.corp.libs.common.domain.Order;
import com.lordetia.corp.libs.common.domain.Page;
import com.lordetia.corp.libs.common.domain.Pageable;
import com.lordetia.corp.libs.common.domain.Sort;
import com.lordetia.corp.libs.jpa.eclipselink.QueryStatsProfiler;
import com.lordetia.corp.libs.jpa.sample.Group;
import com.lordetia.corp.libs.jpa.sample.Item;
import com.lordetia.corp.libs.jpa.sample.SampleJpaConfig;
import com.lordetia.corp.libs.jpa.sample.repositories.ItemRepository;
import com.lordetia.corp.libs.jpa.sample.repositories.impl.GroupRepository;
import com.lordetia.corp.libs.util.container.Pair;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.persistence.NonUniqueResultException;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;

@ContextConfiguration(classes = SampleJpaConfig.class)
public class JpaConfigTest extends JpaTests {

	@Autowired
	private ItemRepository items;

	@Autowired
	private GroupRepository groups;

	@Before
	public void data() {
		Group tools = new Group("tools");
		Group toys = new Group("toys");
		groups.save(Arrays.asList(tools, toys));
		items.save(Arrays.asList(new Item("hammer", 3, tools), new Item("saw", 1, tools),
				new Item("screwdriver", 7, tools), new Item("ball", 2, toys), new Item("sable", 5, toys)));
		reset();
	}

	@Test
	public void reservedTableNameIsRenamed() {
		// H2's catalog lists the Group entity's table as GROUP_, and the five items sit in ITEM.
		assertEquals(1, countRowsInTableWhere("INFORMATION_SCHEMA.TABLES", "TABLE_NAME = 'GROUP_'"));
		assertEquals(5, countRowsInTable("ITEM"));
	}

	@Test
	public void findsWithFiltersPagesAndSorts() {
		List<Item> startingWithS = items.findAll(Collections.singletonList(new Filter("name", "S", Condition.STARTS_WITH)));
		// Saw, screwdriver and sable start with s, which gives three.
		assertEquals(3, startingWithS.size());
		// the text's case does not matter
		assertEquals(3, items.findAll(Collections.singletonList(new Filter("name", "s", Condition.STARTS_WITH))).size());
		// The text Driv matches only screwdriver, so CONTAINS ignores case as well.
		assertEquals(Arrays.asList("screwdriver"), names(items.findAll(Collections.singletonList(new Filter("name", "Driv", Condition.CONTAINS)))));

		Pair<Integer, Integer> twoToFive = new Pair<>(2, 5);
		// Between 2 and 5 inclusive keeps hammer 3, ball 2 and sable 5; with the last argument
		// true the condition is inverted, leaving saw 1 and screwdriver 7.
		assertEquals(3, items.findAll(Collections.singletonList(new Filter("quantity", twoToFive, Condition.BETWEEN))).size());
		assertEquals(2, items.findAll(Collections.singletonList(new Filter("quantity", twoToFive, Condition.BETWEEN, true))).size());
		// With a null value the filter drops out, so all five items come back.
		assertEquals(5, items.findAll(Collections.singletonList(new Filter("quantity", null, Condition.BETWEEN, true))).size());

		// Page indices start at zero, so this is the second page of two items by descending
		// quantity.
		Pageable secondPage = new Pageable(1, 2, new Sort(Arrays.asList(new Order(Direction.DESC, "quantity"))));
		// Quantity above 1 leaves four items, ordered screwdriver 7, sable 5, hammer 3, ball 2;
		// the second page of two is hammer and ball.
		Page<Item> page = items.find(Arrays.asList(new Filter("quantity", 1, Condition.GT)), secondPage);
		assertEquals(4, page.getTotalElements());
		assertEquals(Arrays.asList("hammer", "ball"), names(page.getContent()));

		// The inverted EQUALS keeps the items whose group is not tools, sorted by name.
		Page<Item> notTools = items.find(Arrays.asList(new Filter("group.name", "tools", Condition.EQUALS, true)),
				new Pageable(0, 10, new Sort(Arrays.asList(new Order(Direction.ASC, "name")))));
		assertEquals(Arrays.asList("ball", "sable"), names(notTools.getContent()));
	}

	@Test
	public void fetchesAssociationsInTheSameQuery() {
		// The groups are cached, so only the statements show whether the fetch joined them
		QueryStatsProfiler.clear();
		// No filters, the group association fetched, and the first ten items.
		Page<Item> page = items.find(null, Arrays.asList("group"), new Pageable(0, 10));
		assertEquals(5, page.getContent().size());
		// Two statements for five items, one of them joining GROUP_, show that the groups came
		// with the items and were not loaded one by one.
		assertEquals(2, QueryStatsProfiler.getExecutions());
		assertTrue(QueryStatsProfiler.getDump(TimeUnit.MILLISECONDS).contains("LEFT OUTER JOIN GROUP_"));
	}

	@Test
	public void abstractRepositoryMethodsGoToSpringDataAndQueryDsl() {
		assertEquals(1, items.findByName("saw").size());
		assertEquals(Arrays.asList("ball", "sable"), names(items.findByGroupName("toys")));
		assertTrue(QueryStatsProfiler.getExecutions() >= 2);
		// the query's own error reaches the caller
		try {
			// All five items have a quantity above 0, but the method returns a single Item, so the
			// query fails with more than one row.
			items.findByQuantityGreaterThan(0);
			fail("five items were one");
		} catch (NonUniqueResultException expected) {
		}
	}

	/**
	 * Names of the items in list order, to compare with the expected lists.
	 */
	private static List<String> names(List<Item> list) {
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i).getName();
		}
		return Arrays.asList(names);
	}
}
