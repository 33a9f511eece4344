package com.lordetia.corp.libs.util.validation;

import com.lordetia.corp.libs.util.validation.constraints.CronExpression;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.springframework.scheduling.support.CronSequenceGenerator;

/**
 * Accepts the cron expressions that Spring's scheduler runs (second, minute, hour, day of month,
 * month, day of week); null is valid.
 */
public class CronExpressionValidator implements ConstraintValidator<CronExpression, String> {

    public static final String DEFAULT_MESSAGE = "com.lordetia.corp.libs.spring.validation.constraints.CronExpression.message";

    @Override
    public void initialize(CronExpression annotation) {
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        if (value == null) {
            // Null is left to other constraints such as @NotNull.
            return true;
        }
        try {
            // Building the generator parses the expression; a bad field throws
            // IllegalArgumentException, caught below.
            new CronSequenceGenerator(value);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

}
