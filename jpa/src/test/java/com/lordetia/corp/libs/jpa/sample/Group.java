/*
 * Sample entity with a name and the items that point to it. The list is the inverse side of
 * Item.group, so the link is written from the item.
 */
package com.lordetia.corp.libs.jpa.sample;

import com.lordetia.corp.libs.jpa.core.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.OneToMany;

import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Its table, GROUP, is a reserved word.
 */
@Entity
@NoArgsConstructor
public class Group extends BaseEntity {

	private @Getter String name;
	private @Getter @OneToMany(mappedBy = "group") List<Item> items = new ArrayList<>();

	public Group(String name) {
		this.name = name;
	}
}
