/*
 * Querydsl path type for the sample Item, with id and name paths and a nested group path, so
 * queries can filter on or join through the item's group.
 */
package com.lordetia.corp.libs.jpa.sample;

import com.lordetia.corp.libs.jpa.core.QBaseEntity;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

@SuppressWarnings("serial")
public class QItem extends EntityPathBase<Item> {

    public static final QItem item = new QItem("item");

    public final QBaseEntity _super = new QBaseEntity(this);

    public final NumberPath<Long> id = _super.id;

    public final StringPath name = createString("name");

    /**
     * A QGroup under the item's group property, which ItemRepositoryImpl uses as its join source.
     */
    public final QGroup group = new QGroup(forProperty("group"));

    public QItem(String variable) {
        super(Item.class, PathMetadataFactory.forVariable(variable));
    }

}
