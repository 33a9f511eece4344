/*
 * Holds an ordered list of OrderTransfer entries for sorting, mapped to XML through JAXB field
 * access. Lombok adds no-argument and all-arguments constructors.
 */
package com.lordetia.corp.libs.common.domain.transfers;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@XmlAccessorType(XmlAccessType.FIELD)
public class SortTransfer {

    /**
     * Marshals as an orders wrapper element holding one order element per entry.
     */
    @XmlElementWrapper(name = "orders")
    @XmlElement(name = "order")
    private List<OrderTransfer> orders;

    public List<OrderTransfer> getOrders() {
        return orders;
    }

    public void setOrders(List<OrderTransfer> orders) {
        this.orders = orders;
    }

}
