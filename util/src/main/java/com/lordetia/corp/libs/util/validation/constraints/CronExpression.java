/*
 * Bean Validation constraint for fields, getters, parameters or composed annotations, checked at
 * runtime by CronExpressionValidator. That validator lets null through and accepts any text that
 * Spring's CronSequenceGenerator can parse without throwing IllegalArgumentException.
 */
package com.lordetia.corp.libs.util.validation.constraints;

import com.lordetia.corp.libs.util.validation.CronExpressionValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

@Documented
@Constraint(validatedBy = CronExpressionValidator.class)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface CronExpression {

    String message() default CronExpressionValidator.DEFAULT_MESSAGE;

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

}
