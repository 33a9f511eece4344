/*
 * Checks the custom bean-validation constraints by validating one small bean and comparing the set
 * of its fields that fail with the set the test expects. Each case builds a Bean with four values,
 * and invalid turns the violations into sorted field names, so a single assertion covers every
 * constraint at once.
 */
package com.lordetia.corp.libs.util.validation;

import static org.junit.Assert.assertEquals;

import com.lordetia.corp.libs.util.validation.constraints.CronExpression;
import com.lordetia.corp.libs.util.validation.constraints.Divisible;
import com.lordetia.corp.libs.util.validation.constraints.NIF;

import java.util.Set;
import java.util.TreeSet;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import lombok.AllArgsConstructor;

import org.junit.Test;

public class ConstraintsTest {

	/**
	 * The validator comes from the default factory and is built again for each test instance,
	 * since JUnit makes a new instance per test method.
	 */
	private final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

	@AllArgsConstructor
	static class Bean {
		@NIF String anyDocument;
		@NIF(cif = false, nullable = false) String personDocument;
		@Divisible(by = 5) Integer amount;
		@CronExpression String cron;
	}

	/**
	 * A TreeSet keeps the names sorted, so they compare equal to the expected sets whatever order
	 * the violations arrive in. A field with several violations still appears only once.
	 */
	private Set<String> invalid(Bean bean) {
		Set<String> fields = new TreeSet<>();
		for (ConstraintViolation<Bean> violation : validator.validate(bean)) {
			// The constraints sit on top-level fields, so each property path is just the field
			// name, such as "amount".
			fields.add(violation.getPropertyPath().toString());
		}
		return fields;
	}

	@Test
	public void validBeanPasses() {
		assertEquals(new TreeSet<String>(), invalid(new Bean("B12345674", "12345678Z", 15, "0 */5 * * * *")));
		// Null passes for every field except personDocument, so the plain @NIF, @Divisible and
		// @CronExpression constraints accept null.
		assertEquals(new TreeSet<String>(), invalid(new Bean(null, "X1234567L", null, null)));
		assertEquals(new TreeSet<String>(), invalid(new Bean("Y0000001S", "Z7654321H", 5, "0 0 12 * * MON-FRI")));
	}

	@Test
	public void eachConstraintRefusesItsBadValues() {
		// Every field fails here: 12 is not a multiple of 5, "every minute" is not a cron
		// expression, and both document values are refused.
		assertEquals(new TreeSet<String>(java.util.Arrays.asList("amount", "anyDocument", "cron", "personDocument")),
				invalid(new Bean("B12345670", "B12345674", 12, "every minute")));
		assertEquals(new TreeSet<String>(java.util.Arrays.asList("anyDocument", "personDocument")),
				invalid(new Bean("Y0000001R", null, 5, "0 * * * * *")));
		assertEquals(new TreeSet<String>(java.util.Arrays.asList("anyDocument", "personDocument")),
				invalid(new Bean("12345678A", "1234567", 5, "0 * * * * *")));
	}
}
