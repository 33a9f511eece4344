package com.lordetia.corp.projects.optimus.services;

import com.lordetia.corp.libs.common.domain.Filter;
import com.lordetia.corp.libs.common.domain.Filter.Condition;
import com.lordetia.corp.projects.optimus.entities.Group;
import com.lordetia.corp.projects.optimus.repositories.GroupRepository;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class GroupService {

	@Autowired
	private GroupRepository groupRepository;

	/**
	 * The group without a parent, whose children are the top groups.
	 */
	public Group getRoot() {
		// This throws IndexOutOfBoundsException when every group has a parent. When several have
		// none, the first one returned wins.
		return groupRepository.findAll(Arrays.asList(new Filter("parent", null, Condition.IS_NULL))).get(0);
	}

	/**
	 * The groups under the parent that are not deleted.
	 */
	public List<Group> findByParent(Group parent) {
		// Both filters apply together: the same parent and not deleted.
		return groupRepository.findAll(Arrays.asList(new Filter("parent", parent, Condition.EQUALS),
				new Filter("deleted", false, Condition.EQUALS)));
	}

	public Group save(Group group) {
		return groupRepository.save(group);
	}

	/**
	 * Marks the group deleted, which hides it and what it holds from the trees.
	 */
	public void delete(Group group) {
		// stored is loaded within this transaction, so its flag is written at commit without a
		// save call.
		Group stored = groupRepository.findOne(group.getId());
		stored.setDeleted(true);
		// The caller's copy is flagged too, so it matches without a reload.
		group.setDeleted(true);
	}

	public Group findOne(Long id) {
		return groupRepository.findOne(id);
	}
}
