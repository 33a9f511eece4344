/*
 * Names the EventData entry that a handler parameter is filled from, readable through reflection
 * at runtime.
 */
package com.lordetia.corp.libs.springzk.events;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)

public @interface EventParam {
	
	String value() default "";

}
