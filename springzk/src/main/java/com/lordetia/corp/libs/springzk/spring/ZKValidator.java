/*
 * Runs Bean Validation on a whole object or on one property and turns every violation into a ZK
 * WrongValuesException. Each violation's message is attached to the UI components whose
 * data-binding expression ends with the violated property path. validate(Event) takes the
 * DataBinder from the event data, finds the bean and expression bound to the event target, and
 * validates the last segment of that expression. Validation either returns quietly when there are
 * no violations or throws. The throwWrongValues helpers raise the same exception for messages the
 * caller supplies.
 */
package com.lordetia.corp.libs.springzk.spring;

import java.lang.annotation.ElementType;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;
import javax.validation.groups.Default;

import org.hibernate.validator.metadata.ConstraintDescriptorImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.WrongValuesException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zkplus.databind.Binding;
import org.zkoss.zkplus.databind.DataBinder;

@Service("zkValidator")
public class ZKValidator {

	private static final Logger log = LoggerFactory.getLogger(ZKValidator.class);

	public static final String BEAN_NAME = "zkValidator";

	@Autowired
	private Validator validator;

	/**
	 * groups go straight to the validator. A binding whose expression ends with any suffix in
	 * bindingSuffixIgnoreList gets no message for this call.
	 */
	public void validate(Object object, DataBinder binder, List<String> bindingSuffixIgnoreList, Class<?>... groups) {
		final Set<ConstraintViolation<Object>> violations = validator.validate(object, groups);

		if (violations.size() == 0) {
			return;
		}

		final ArrayList<WrongValueException> exceptionList = new ArrayList<WrongValueException>();
		for (final ConstraintViolation<Object> violation : violations) {
			// Class-level constraints have no property path to match a component, so they are
			// skipped. The cast requires Hibernate Validator's descriptor class.
			final ElementType type = ((ConstraintDescriptorImpl<?>) violation.getConstraintDescriptor()).getElementType();
			if (type.equals(ElementType.TYPE)) {
				continue;
			}

			// Matching is by plain suffix: path "address.city" selects a binding
			// "person.address.city". A path "name" also selects "person.surname".
			final List<Component> comps = binder == null ? null : getComponents(binder, violation.getPropertyPath().toString(),
					bindingSuffixIgnoreList);

			// With no binder, or no matching component, the message is still reported, just
			// without a component.
			if (comps == null || comps.isEmpty()) {
				exceptionList.add(new WrongValueException(violation.getMessage()));
			} else {
				for (final Component comp : comps) {
					exceptionList.add(new WrongValueException(comp, violation.getMessage()));
				}
			}
		}

		// Reached whenever at least one violation exists. If all of them were class-level, the
		// array is empty.
		throw new WrongValuesException(exceptionList.toArray(new WrongValueException[0]));
	}

	public <T> void validateProperty(Object data, String propertyName, DataBinder binder, Class<?>... groups) {
		final Set<ConstraintViolation<Object>> violations = validator.validateProperty(data, propertyName, groups);

		if (violations.size() == 0) {
			return;
		}

		final ArrayList<WrongValueException> exceptionList = new ArrayList<WrongValueException>();
		for (final ConstraintViolation<Object> violation : violations) {
			final ElementType type = ((ConstraintDescriptorImpl<?>) violation.getConstraintDescriptor()).getElementType();
			if (type.equals(ElementType.TYPE)) {
				continue;
			}

			// Same mapping as validate, but nothing is ignored.
			final List<Component> comps = binder == null ? null : getComponents(binder, violation.getPropertyPath().toString(), null);

			if (comps == null || comps.isEmpty()) {
				exceptionList.add(new WrongValueException(violation.getMessage()));
			} else {
				for (final Component comp : comps) {
					exceptionList.add(new WrongValueException(comp, violation.getMessage()));
				}
			}
		}

		throw new WrongValuesException(exceptionList.toArray(new WrongValueException[0]));
	}

	public void validate(Object object, DataBinder binder) {
		// Validates against the Default group only, with no ignore list.
		validate(object, binder, null, Default.class);
	}

	@SuppressWarnings("unchecked")
	public void validate(Event event) {
		DataBinder dataBinder = null;
		Object bean = null;
		String bindingExpression = "";
		Object[] bindingInfo = null;

		// Event data is either an Object[] or a List of them. Element 0 of the first array must be
		// the DataBinder. An empty list means there is nothing to validate.
		if (event.getData() instanceof List) {
			final List<Object[]> list = (List<Object[]>) event.getData();
			if (list.isEmpty()) {
				return;
			}

			bindingInfo = list.get(0);

		} else {
			bindingInfo = (Object[]) event.getData();
		}

		dataBinder = (DataBinder) bindingInfo[0];

		// If the target has several bindings, the last one decides bean and expression. With none,
		// bean stays null and the expression stays "".
		for (final Binding binding : dataBinder.getBindings(event.getTarget())) {
			bean = binding.getBean(event.getTarget());
			bindingExpression = binding.getExpression();
		}
		log.debug("validate " + bean + " - " + bindingExpression);
		// For example, "person.address.city" gives the property name "city", checked on the bean
		// the binding returned.
		final String[] expressionParts = bindingExpression.split("\\.");
		validateProperty(bean, expressionParts[expressionParts.length - 1], dataBinder);
	}

	/**
	 * Builds one exception per component, in list order, so the thrown array matches the list
	 * size.
	 */
	public void throwWrongValues(List<Component> components, String message) {
		final WrongValueException[] wrongValueExceptions = new WrongValueException[components.size()];
		int i = 0;
		for (final Component component : components) {
			wrongValueExceptions[i++] = new WrongValueException(component, message);
		}
		throw new WrongValuesException(wrongValueExceptions);
	}

	public void throwWrongValues(Component component, String message) {
		throw new WrongValuesException(new WrongValueException[] { new WrongValueException(component, message) });
	}

	public void throwWrongValues(DataBinder dataBinder, String bindingSuffix, String message) {
		// Fails with IllegalArgumentException rather than throwing an empty WrongValuesException
		// when no binding ends with the suffix.
		final List<Component> components = getComponents(dataBinder, bindingSuffix, null);
		if (components == null || components.isEmpty()) {
			throw new IllegalArgumentException("Binding suffix " + bindingSuffix + " not found in databinder");
		}
		throwWrongValues(components, message);
	}

	/**
	 * Scans all bindings of the binder and never returns null. A component bound by several
	 * matching expressions appears once per binding.
	 */
	private List<Component> getComponents(DataBinder dataBinder, String bindingSuffix, List<String> bindingSuffixIgnoreList) {

		final List<Component> components = new LinkedList<Component>();

		for (final Binding binding : dataBinder.getAllBindings()) {
			if (binding.getExpression().endsWith(bindingSuffix)) {
				boolean ignoreBinding = false;
				if (bindingSuffixIgnoreList != null && !bindingSuffixIgnoreList.isEmpty()) {
					for (final String ignoreSuffix : bindingSuffixIgnoreList) {
						if (binding.getExpression().endsWith(ignoreSuffix)) {
							ignoreBinding = true;
							break;
						}
					}
				}

				if (!ignoreBinding) {
					components.add(binding.getComponent());
				}
			}
		}

		return components;
	}

}
