/*
 * Repository of sample items: the default finds, plus a lookup by name, a single-item lookup by
 * quantity and a lookup by group name.
 */
package com.lordetia.corp.libs.jpa.sample.repositories;

import com.lordetia.corp.libs.jpa.core.DefaultRepository;
import com.lordetia.corp.libs.jpa.sample.Item;

import java.util.List;

public interface ItemRepository extends DefaultRepository<Item, Long> {

	List<Item> findByName(String name);

	Item findByQuantityGreaterThan(int quantity);

	List<Item> findByGroupName(String groupName);
}
