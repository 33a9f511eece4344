/*
 * Bean Validation constraint for fields, getters, parameters or composed annotations, checked by
 * DivisibleValidator, which receives the divisor given in by.
 */
package com.lordetia.corp.libs.util.validation.constraints;

import com.lordetia.corp.libs.util.validation.DivisibleValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

@Documented
@Constraint(validatedBy = DivisibleValidator.class)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Divisible {

    String message() default DivisibleValidator.DEFAULT_MESSAGE;

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    // There is no default, so every use must name the divisor, as in @Divisible(by = 5).
    int by();
}
