/*
 * Abstract item repository: its abstract methods are left for Spring Data to derive from their
 * names, and findByGroupName is written as a Querydsl query.
 */
package com.lordetia.corp.libs.jpa.sample.repositories.impl;

import com.lordetia.corp.libs.jpa.core.JpaDefaultRepository;
import com.lordetia.corp.libs.jpa.sample.Item;
import com.lordetia.corp.libs.jpa.sample.QGroup;
import com.lordetia.corp.libs.jpa.sample.QItem;
import com.lordetia.corp.libs.jpa.sample.repositories.ItemRepository;

import java.util.List;

/**
 * findByName is left to Spring Data; findByGroupName is a QueryDsl query.
 */
public abstract class ItemRepositoryImpl extends JpaDefaultRepository<Item, Long> implements ItemRepository {

	@Override
	public abstract List<Item> findByName(String name);

	/**
	 * Declared to return one Item; with several matches the caller gets NonUniqueResultException,
	 * as the test shows.
	 */
	@Override
	public abstract Item findByQuantityGreaterThan(int quantity);

	@Override
	public List<Item> findByGroupName(String groupName) {
		// A separate alias g for the joined group; the inner join drops items without a group, and
		// only those whose group name equals groupName stay.
		QGroup group = new QGroup("g");
		return findAll(createQuery().innerJoin(QItem.item.group, group).where(group.name.eq(groupName)));
	}
}
