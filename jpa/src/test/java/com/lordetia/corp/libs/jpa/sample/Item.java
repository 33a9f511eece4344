/*
 * Sample entity with a name, a quantity and a lazily loaded group, built in the tests through the
 * all-arguments constructor in that field order.
 */
package com.lordetia.corp.libs.jpa.sample;

import com.lordetia.corp.libs.jpa.core.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Entity
@NoArgsConstructor
@AllArgsConstructor
public class Item extends BaseEntity {

	private @Getter String name;
	private @Getter int quantity;
	private @Getter @ManyToOne(fetch = FetchType.LAZY) Group group;
}
