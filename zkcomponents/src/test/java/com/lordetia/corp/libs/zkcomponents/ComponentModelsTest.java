/*
 * Tests several ZK components and models without a running ZK server, building each component
 * directly and driving it through its public methods. Two tests need a current execution. The
 * date-box test installs a dynamic proxy that returns null for every call and clears it in a
 * finally block. The calendar test starts a small Spring context so that event adapters are found
 * by scanning, and passes a CalendarsEvent through the EventMethodAdapter bean to a listener
 * method whose parameters are bound by @EventParam.
 */
package com.lordetia.corp.libs.zkcomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordetia.corp.libs.springzk.events.EventParam;
import com.lordetia.corp.libs.springzk.events.adapters.EventMethodAdapter;
import com.lordetia.corp.libs.springzk.spring.ValidationException;
import com.lordetia.corp.libs.util.serialization.SerializationUtils;
import com.lordetia.corp.libs.zkcomponents.components.autocomplete.model.AbstractAutocompleteModel;
import com.lordetia.corp.libs.zkcomponents.components.autocomplete.model.AutocompleteDataEvent;
import com.lordetia.corp.libs.zkcomponents.components.autocomplete.model.AutocompleteDataListener;
import com.lordetia.corp.libs.zkcomponents.components.autocomplete.model.AutocompleteValidationFailedDataEvent;
import com.lordetia.corp.libs.zkcomponents.components.chart.BarChart;
import com.lordetia.corp.libs.zkcomponents.components.chart.PieChart;
import com.lordetia.corp.libs.zkcomponents.components.input.GDateBox;
import com.lordetia.corp.libs.zkcomponents.components.input.renderer.EnumComboItemRenderer;
import com.lordetia.corp.libs.zkcomponents.components.mesh.model.BlankProxyListModelList;
import com.lordetia.corp.libs.zkcomponents.components.panelgrid.CheckGrid;
import com.lordetia.corp.libs.zkcomponents.report.domain.DJHeader;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.zkoss.calendar.event.CalendarsEvent;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.sys.ExecutionCtrl;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.SimpleCategoryModel;
import org.zkoss.zul.SimplePieModel;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.ListDataEvent;

public class ComponentModelsTest {

	/**
	 * A fixed vocabulary of three words. It suggests by prefix, refuses any selection that
	 * contains a space, and creates an item from the typed text as it is.
	 */
	static class Words extends AbstractAutocompleteModel<String> {
		private static final long serialVersionUID = 1L;

		@Override
		public List<String> suggest(String token) {
			List<String> found = new ArrayList<>();
			for (String word : Arrays.asList("nightly", "night shift", "daily")) {
				// The match is a plain prefix test, so "night" matches two words, while an empty
				// token would match all three.
				if (word.startsWith(token)) {
					found.add(word);
				}
			}
			return found;
		}

		@Override
		public String createInstance(String newItem) {
			return newItem;
		}

		@Override
		public void validate(String selected) throws ValidationException {
			if (selected.contains(" ")) {
				throw new ValidationException("no spaces");
			}
		}
	}

	@Test
	public void autocompleteModelSuggestsValidatesAndTellsItsListeners() {
		Words model = new Words();
		model.setMultiple(true);
		final List<AutocompleteDataEvent> events = new ArrayList<>();
		model.addAutocompleteDataListener(new AutocompleteDataListener() {
			@Override
			public void onEvent(AutocompleteDataEvent event) {
				events.add(event);
			}
		});
		assertEquals(Arrays.asList("nightly", "night shift"), model.suggest("night"));
		// addToSelection validates first. "nightly" passes, "night shift" fails with "no spaces",
		// and the failure reaches the listeners as the second event.
		assertTrue(model.addToSelection("nightly"));
		assertFalse(model.addToSelection("night shift"));
		assertEquals("no spaces", ((AutocompleteValidationFailedDataEvent) events.get(1)).getValidationMessage());
		// With false as the second argument the same item is accepted despite its space, so the
		// flag turns validation off for this call.
		assertTrue(model.addToSelection("night shift", false));
		assertEquals(2, model.getSelection().size());
		assertTrue(model.removeFromSelection("nightly"));
		// Four selection calls so far give four events. The last one, for the removal, carries the
		// model as its source.
		assertEquals(4, events.size());
		assertEquals(model, events.get(3).getModel());

		// a single selection keeps the item added last
		Words single = new Words();
		// Without setMultiple(true) the second add replaces the first.
		single.addToSelection("nightly");
		single.addToSelection("daily");
		assertEquals(Collections.singleton("daily"), single.getSelection());
		// a deserialized model takes selections and listeners again
		Words restored = (Words) SerializationUtils.deserialize(SerializationUtils.serialize(single));
		restored.addAutocompleteDataListener(events::add);
		assertTrue(restored.addToSelection("nightly"));
		assertEquals(5, events.size());
	}

	@Test
	public void dateBoxTakesNoDateRefusesATimeWithoutColonAndFollowsItsSibling() throws Exception {
		GDateBox box = new GDateBox();
		Window window = new Window();
		GDateBox start = new GDateBox();
		start.setId("start");
		window.appendChild(start);
		GDateBox end = new GDateBox();
		// The end box names its sibling by id. Both boxes are children of one Window, which is the
		// id space the lookup uses.
		end.setSibling("start");
		window.appendChild(end);
		// an execution that takes the events the time boxes post
		ExecutionsCtrl.setCurrent((Execution) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Execution.class, ExecutionCtrl.class }, (proxy, method, args) -> null));
		try {
			// afterCompose builds the box's inner components. Its last child is the combobox that
			// holds the time.
			box.afterCompose();
			box.setValue(null);
			assertEquals(null, box.getValue());
			Combobox time = (Combobox) box.getLastChild();
			// "9" has no colon, so the change event is refused with a WrongValueException.
			time.setValue("9");
			try {
				box.onEvent(new Event(Events.ON_CHANGE, time));
				fail("9 was taken as a time");
			} catch (WrongValueException expected) {
			}

			end.afterCompose();
			start.setValue(new Date(0));
			// Moving the start from 0 to 3600000 ms shifts it by one hour.
			start.setValue(new Date(3600000));
			// the end box has no date yet, so there is nothing to shift
			end.onEvent(new Event(Events.ON_CHANGE, start));
			assertEquals(null, end.getValue());
		} finally {
			// The fake execution is cleared, so later tests on this thread do not see it.
			ExecutionsCtrl.setCurrent(null);
		}
	}

	@Test
	public void checkGridBuildsItsRowsOnceWhateverTheOrderOfValuesAndModel() {
		CheckGrid grid = new CheckGrid();
		grid.setColumns(2);
		grid.setValues(new ArrayList<Object>(Arrays.asList("b")));
		// Values are set before the model, the reverse of the usual order.
		grid.setModel(new ListModelList<>(Arrays.asList("a", "b", "c")));
		grid.afterCompose();
		// Three items over two columns need 2 rows, and the count of 2 shows they were not built
		// twice.
		assertEquals(2, grid.getChildren().size());
	}

	@Test
	public void reportColumnsTakeTheWrapperOfAnyPrimitive() {
		// A primitive field type is stored as its wrapper: double gives Double and char gives
		// Character.
		assertEquals(Double.class, new DJHeader("Amount", "amount", double.class).getClazzField());
		assertEquals(Character.class, new DJHeader("Code", "code", char.class).getClazzField());
	}

	@Test
	public void blankRowProxyPassesOnAWholeListChange() {
		ListModelList<String> inner = new ListModelList<>(Arrays.asList("b", "a"));
		BlankProxyListModelList<String> proxy = BlankProxyListModelList.createProxy(inner);
		final List<ListDataEvent> events = new ArrayList<>();
		proxy.addListDataListener(events::add);
		// Sorting the inner list fires an event on it. The proxy passes it on with index0 = -1,
		// which stands for a change to the whole list.
		inner.sort(String.CASE_INSENSITIVE_ORDER, true);
		assertEquals(-1, events.get(events.size() - 1).getIndex0());
	}

	@Test
	public void chartsWriteTheirSeries() {
		SimpleCategoryModel categories = new SimpleCategoryModel();
		categories.setValue("OK", "Monday", 3);
		categories.setValue("OK", "Tuesday", 1);
		categories.setValue("KO", "Monday", 2);
		BarChart bar = new BarChart();
		bar.setModel(categories);
		// Each series lists its values in category order. KO has no Tuesday value, so that slot is
		// written as null.
		assertEquals("[{name:'OK', data: [3,1]},{name:'KO', data: [2,null]}]", bar.getSeries().toJSONString());

		SimplePieModel slices = new SimplePieModel();
		slices.setValue("O'Neil", 12.5);
		PieChart pie = new PieChart();
		pie.setModel(slices);
		pie.setChartDetail("Runs");
		// The apostrophe in O'Neil is escaped with a backslash, since the name sits inside single
		// quotes.
		assertEquals("[{type: 'pie', name: 'Runs', data: [['O\\'Neil',12.5]]}]", pie.getSeries().toJSONString());
	}

	@Test
	public void enumItemsRenderTheirNameAndImage() throws Exception {
		EnumComboItemRenderer renderer = new EnumComboItemRenderer();
		renderer.setImageExpression("/images/#{enum}.png");
		Comboitem item = new Comboitem();
		renderer.render(item, TimeUnit.DAYS, 0);
		assertEquals("DAYS", item.getLabel());
		// #{enum} is replaced by the constant's name in lower case, while the label keeps the name
		// as it is.
		assertEquals("/images/days.png", item.getImage());
	}

	public static class CalendarListener {
		Date begin;
		Date end;

		@Listen("onEventCreate = #calendar")
		public void onEventCreate(@EventParam("beginDate") Date beginDate, @EventParam("endDate") Date endDate) {
			begin = beginDate;
			end = endDate;
		}
	}

	@Test
	public void calendarsEventsReachATypedListenerThroughTheScannedAdapter() throws Exception {
		// Scanning both adapter packages must leave exactly one bean that getBean can resolve as
		// EventMethodAdapter.
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
				"com.lordetia.corp.libs.springzk.events.adapters", "com.lordetia.corp.libs.zkcomponents.events.adapters");
		try {
			CalendarListener listener = new CalendarListener();
			Date begin = new Date(0);
			Date end = new Date(3600000);
			// The adapter pulls the two dates out of the CalendarsEvent and calls the listener
			// method with them.
			context.getBean(EventMethodAdapter.class).invoke(listener,
					CalendarListener.class.getMethod("onEventCreate", Date.class, Date.class),
					new CalendarsEvent("onEventCreate", null, null, begin, end));
			assertEquals(begin, listener.begin);
			assertEquals(end, listener.end);
		} finally {
			context.close();
		}
	}
}
