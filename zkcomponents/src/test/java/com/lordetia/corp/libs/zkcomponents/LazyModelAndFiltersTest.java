/*
 * Tests AbstractLazyModel through Rows, which serves 25 generated rows a page at a time and
 * records every request, and tests the filter adapters, which turn an input's value into a Filter
 * sent to a Mediator parent. The model needs a current execution whose desktop keeps attributes.
 * inExecution installs one made of dynamic proxies, and leave clears it after every test.
 */
package com.lordetia.corp.libs.zkcomponents;

import static org.junit.Assert.assertEquals;

import com.lordetia.corp.libs.common.domain.Direction;
import com.lordetia.corp.libs.common.domain.Filter;
import com.lordetia.corp.libs.common.domain.Order;
import com.lordetia.corp.libs.common.domain.Page;
import com.lordetia.corp.libs.common.domain.Pageable;
import com.lordetia.corp.libs.common.domain.SimplePage;
import com.lordetia.corp.libs.zkcomponents.components.mediator.Mediator;
import com.lordetia.corp.libs.zkcomponents.components.mesh.filter.DefaultFilterComponent;
import com.lordetia.corp.libs.zkcomponents.components.mesh.filter.adapters.ComboboxFilterAdapter;
import com.lordetia.corp.libs.zkcomponents.components.mesh.filter.adapters.DateboxFilterAdapter;
import com.lordetia.corp.libs.zkcomponents.components.mesh.filter.adapters.IntboxFilterAdapter;
import com.lordetia.corp.libs.zkcomponents.components.mesh.filter.adapters.TextboxFilterAdapter;
import com.lordetia.corp.libs.zkcomponents.components.mesh.model.AbstractLazyModel;
import com.lordetia.corp.libs.zkcomponents.events.FilterEvent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.sys.ExecutionCtrl;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Div;
import org.zkoss.zul.FieldComparator;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Textbox;

public class LazyModelAndFiltersTest {

	/** Rows named "row 0" to "row 24", served page by page as a repository would. */
	static class Rows extends AbstractLazyModel<String> {
		private static final long serialVersionUID = 1L;
		/**
		 * Each call to find appends its Pageable and a copy of its filters, so a test can inspect
		 * the latest request.
		 */
		final List<Pageable> asked = new ArrayList<>();
		final List<Collection<Filter>> filters = new ArrayList<>();

		Rows() {
			// Page size 10, sorted by name ascending until a sort is requested.
			super(10, new Order(Direction.ASC, "name"));
		}

		@Override
		protected Page<String> find(Collection<Filter> filters, Pageable pageable) {
			asked.add(pageable);
			this.filters.add(new ArrayList<>(filters));
			List<String> content = new ArrayList<>();
			// Rows run from the offset to min(25, offset + size). Page 2 has offset 20 and gives
			// rows 20 to 24, five rows.
			for (int i = pageable.getOffset(); i < Math.min(25, pageable.getOffset() + pageable.getPageSize()); i++) {
				content.add("row " + i);
			}
			// The total is always 25, whatever filters were passed.
			return new SimplePage<>(content, pageable.getPageNumber(), pageable.getPageSize(), 25, pageable.getSort());
		}

		@Override
		protected String save(String object) {
			return object;
		}

		@Override
		protected void delete(String object) {
		}
	}

	/** A mediator that keeps the filters it is sent, as a list box would take them. */
	static class Keeper extends Div implements Mediator {
		private static final long serialVersionUID = 1L;
		final List<Filter> filters = new ArrayList<>();

		@Override
		public void mediate(Event event) {
			// Every event sent here is assumed to be a FilterEvent. Its filter is kept in arrival
			// order.
			filters.add(((FilterEvent) event).getFilter());
		}
	}

	@After
	public void leave() {
		ExecutionsCtrl.setCurrent(null);
	}

	/** An execution on a desktop that keeps attributes: what the model's timing needs. */
	private static void inExecution() {
		// One map backs both getAttribute and setAttribute. setAttribute returns the previous
		// value, as Map.put does.
		final Map<String, Object> attributes = new HashMap<>();
		final Desktop desktop = (Desktop) Proxy.newProxyInstance(Desktop.class.getClassLoader(), new Class<?>[] { Desktop.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getAttribute")) return attributes.get(args[0]);
						if (method.getName().equals("setAttribute")) return attributes.put((String) args[0], args[1]);
						if (method.getName().equals("isAlive")) return true;
						// Methods returning primitive boolean get false, because a proxy returning
						// null for a primitive return type throws NullPointerException. Every
						// other method gets null.
						return method.getReturnType() == boolean.class ? false : null;
					}
				});
		ExecutionsCtrl.setCurrent((Execution) Proxy.newProxyInstance(Execution.class.getClassLoader(),
				new Class<?>[] { Execution.class, ExecutionCtrl.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getDesktop")) return desktop;
						return method.getReturnType() == boolean.class ? false : null;
					}
				}));
	}

	@Test
	public void lazyModelLoadsPagesSortsAndFilters() {
		inExecution();
		Rows rows = new Rows();
		// Reading element 21 needs the page that holds it, 21 / 10 = 2, so the last page asked for
		// is page 2.
		rows.load();
		assertEquals(25, rows.getSize());
		assertEquals("row 21", rows.getElementAt(21));
		assertEquals(2, rows.asked.get(rows.asked.size() - 1).getPageNumber());

		// The comparator's false marks descending order, and the new order replaces the default
		// one at the head of the sort.
		rows.sort(new FieldComparator("quantity", false), false);
		Order first = rows.asked.get(rows.asked.size() - 1).getSort().iterator().next();
		assertEquals("quantity", first.getProperty());
		assertEquals(Direction.DESC, first.getDirection());
		assertEquals("descending", rows.getSortDirection(new FieldComparator("quantity", false)));

		// The filter's value reaches find exactly as given, upper case included.
		rows.filter(new Filter("name", "ROW 1", Filter.Condition.STARTS_WITH));
		assertEquals("ROW 1", rows.filters.get(rows.filters.size() - 1).iterator().next().getValue());
		// a filter without a value is dropped
		rows.filter(new Filter("name", null, Filter.Condition.STARTS_WITH));
		assertEquals(0, rows.filters.get(rows.filters.size() - 1).size());
	}

	/**
	 * The filter component is made a child of the keeper, so the filters it produces go to the
	 * keeper's mediate method. Condition names are given in lower case, for example "starts_with"
	 * becomes STARTS_WITH.
	 */
	private static DefaultFilterComponent filterOn(Keeper keeper, String field, String condition) {
		DefaultFilterComponent filter = new DefaultFilterComponent();
		filter.setField(field);
		filter.setCondition(condition);
		filter.setParent(keeper);
		return filter;
	}

	@Test
	public void filterAdaptersMakeFiltersFromTheirInputs() {
		Keeper keeper = new Keeper();

		Textbox text = new Textbox();
		TextboxFilterAdapter textAdapter = new TextboxFilterAdapter(text, filterOn(keeper, "name", "starts_with"));
		text.setValue("Jos\u00e9");
		textAdapter.onEvent(new Event("onChange", text));
		// Blank text gives a filter whose value is null, rather than giving no filter.
		text.setValue("  ");
		textAdapter.onEvent(new Event("onChange", text));

		Intbox number = new Intbox();
		// An empty Intbox still produces a filter, with value null.
		new IntboxFilterAdapter(number, filterOn(keeper, "quantity", "ge")).onEvent(new Event("onChange", number));
		number.setValue(5);
		new IntboxFilterAdapter(number, filterOn(keeper, "quantity", "ge")).onEvent(new Event("onChange", number));

		Datebox date = new Datebox();
		Date today = new Date();
		date.setValue(today);
		// The Datebox's Date is passed on as it is, with the DATE_EQUALS condition.
		new DateboxFilterAdapter(date, filterOn(keeper, "executionDate", "date_equals")).onEvent(new Event("onChange", date));

		Combobox combo = new Combobox();
		Comboitem ko = new Comboitem("KO");
		ko.setValue("KO");
		combo.appendChild(ko);
		combo.setSelectedItem(ko);
		// The combobox filter takes the selected item's value, "KO".
		new ComboboxFilterAdapter(combo, filterOn(keeper, "executionResult", "equals")).onEvent(new Event("onChange", combo));

		List<Filter> made = keeper.filters;
		// The six events produced six filters, one each and in the same order.
		assertEquals("name STARTS_WITH JOSE", describe(made.get(0)));
		assertEquals("name STARTS_WITH null", describe(made.get(1)));
		assertEquals("quantity GE null", describe(made.get(2)));
		assertEquals("quantity GE 5", describe(made.get(3)));
		assertEquals(today, made.get(4).getValue());
		assertEquals(Filter.Condition.DATE_EQUALS, made.get(4).getCondition());
		assertEquals("executionResult EQUALS KO", describe(made.get(5)));
	}

	private static String describe(Filter filter) {
		return filter.getField() + " " + filter.getCondition() + " " + filter.getValue();
	}
}
