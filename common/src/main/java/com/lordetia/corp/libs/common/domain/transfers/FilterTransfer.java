/*
 * Mutable carrier for one filter criterion: a field name, a value of any type, a condition from
 * Filter, and a negation flag. Lombok generates a no-argument constructor and one taking all four
 * fields in declaration order.
 */
package com.lordetia.corp.libs.common.domain.transfers;

import com.lordetia.corp.libs.common.domain.Filter;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
public class FilterTransfer {
    private String field;
    private Object value;
    private Filter.Condition condition;
    /**
     * Starts false with the no-argument constructor; the all-arguments constructor sets it
     * directly.
     */
    private boolean not = false;


    public String getField() {
        return field;
    }

    public Object getValue() {
        return value;
    }

    public Filter.Condition getCondition() {
        return condition;
    }

    public boolean isNot() {
        return not;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setCondition(Filter.Condition condition) {
        this.condition = condition;
    }

    public void setNot(boolean not) {
        this.not = not;
    }

}
