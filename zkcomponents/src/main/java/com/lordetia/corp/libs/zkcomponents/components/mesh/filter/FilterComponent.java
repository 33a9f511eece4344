/*
 * Contract for a filter cell: settings such as field, condition and trigger events are set on it,
 * adapters read them back when firing events, and getMediator gives the mediator they report to.
 */
package com.lordetia.corp.libs.zkcomponents.components.mesh.filter;

import com.lordetia.corp.libs.common.domain.Filter;
import com.lordetia.corp.libs.zkcomponents.components.mediator.Mediator;

public interface FilterComponent {

    void setType(final String type);

    void setField(final String field);

    void setCondition(final String condition);

    void setEmptyIsNull(final boolean emptyIsNull);

    void setNormalizable(final boolean normalizable);

    void setTriggerEvents(final String triggerEvents);

    String getType();

    String getField();

    Filter.Condition getCondition();

    boolean isEmptyIsNull();

    boolean isNormalizable();

    String getTriggerEvents();

    Mediator getMediator();

    void init();

    void clean();
}
