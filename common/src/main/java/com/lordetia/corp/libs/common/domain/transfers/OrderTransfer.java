/*
 * Mutable counterpart of Order for XML transfer. JAXB reads and writes its two fields directly,
 * and the no-argument constructor lets JAXB create an instance before filling it.
 */
package com.lordetia.corp.libs.common.domain.transfers;

import com.lordetia.corp.libs.common.domain.Direction;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@XmlAccessorType(XmlAccessType.FIELD)
public class OrderTransfer {

    private Direction direction;
    private String property;

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

}
