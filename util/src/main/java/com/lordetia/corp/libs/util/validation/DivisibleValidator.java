/*
 * Bean Validation check that an Integer is a multiple of the divisor given by its Divisible
 * annotation. A null value counts as valid.
 */
package com.lordetia.corp.libs.util.validation;

import com.lordetia.corp.libs.util.validation.constraints.Divisible;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class DivisibleValidator implements ConstraintValidator<Divisible, Integer> {
    
    public static final String DEFAULT_MESSAGE = "com.lordetia.corp.libs.spring.validation.constraints.Divisible.message";
	
	/**
	 * Set by initialize, which runs before isValid.
	 */
	private Divisible annotation;

	@Override
	public void initialize(Divisible annotation) {
		this.annotation = annotation;
	}

    @Override
    public boolean isValid(Integer value, ConstraintValidatorContext context) {
		// With by() = 3, 9 % 3 = 0 passes and 10 % 3 = 1 fails.
		return value == null || value % annotation.by() == 0;
    }

}
