package com.lordetia.corp.libs.zkcomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordetia.corp.libs.springzk.events.EventParam;
import com.lordetia.corp.libs.springzk.events.adapters.EventMethodAdapter;
import com.lordetia.corp.libs.springzk.spring.ValidationException;
import com.lordetia.corp.libs.zkcomponents.components.autocomplete.model.AbstractAutocompleteModel;
import com.lordetia.corp.libs.zkcomponents.components.autocomplete.model.AutocompleteDataEvent;
import com.lordetia.corp.libs.zkcomponents.components.autocomplete.model.AutocompleteDataListener;
import com.lordetia.corp.libs.zkcomponents.components.autocomplete.model.AutocompleteValidationFailedDataEvent;
import com.lordetia.corp.libs.zkcomponents.components.chart.BarChart;
import com.lordetia.corp.libs.zkcomponents.components.chart.PieChart;
import com.lordetia.corp.libs.zkcomponents.components.input.renderer.EnumComboItemRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.zkoss.calendar.event.CalendarsEvent;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.SimpleCategoryModel;
import org.zkoss.zul.SimplePieModel;

public class ComponentModelsTest {

	static class Words extends AbstractAutocompleteModel<String> {
		private static final long serialVersionUID = 1L;

		@Override
		public List<String> suggest(String token) {
			List<String> found = new ArrayList<>();
			for (String word : Arrays.asList("nightly", "night shift", "daily")) {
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
		final List<AutocompleteDataEvent> events = new ArrayList<>();
		model.addAutocompleteDataListener(new AutocompleteDataListener() {
			@Override
			public void onEvent(AutocompleteDataEvent event) {
				events.add(event);
			}
		});
		assertEquals(Arrays.asList("nightly", "night shift"), model.suggest("night"));
		assertTrue(model.addToSelection("nightly"));
		assertFalse(model.addToSelection("night shift"));
		assertEquals("no spaces", ((AutocompleteValidationFailedDataEvent) events.get(1)).getValidationMessage());
		assertTrue(model.addToSelection("night shift", false));
		assertEquals(2, model.getSelection().size());
		assertTrue(model.removeFromSelection("nightly"));
		assertEquals(4, events.size());
		assertEquals(model, events.get(3).getModel());
	}

	@Test
	public void chartsWriteTheirSeries() {
		SimpleCategoryModel categories = new SimpleCategoryModel();
		categories.setValue("OK", "Monday", 3);
		categories.setValue("OK", "Tuesday", 1);
		categories.setValue("KO", "Monday", 2);
		BarChart bar = new BarChart();
		bar.setModel(categories);
		assertEquals("[{name:'OK', data: [3,1]},{name:'KO', data: [2,null]}]", bar.getSeries().toJSONString());

		SimplePieModel slices = new SimplePieModel();
		slices.setValue("O'Neil", 12.5);
		PieChart pie = new PieChart();
		pie.setModel(slices);
		pie.setChartDetail("Runs");
		assertEquals("[{type: 'pie', name: 'Runs', data: [['O\\'Neil',12.5]]}]", pie.getSeries().toJSONString());
	}

	@Test
	public void enumItemsRenderTheirNameAndImage() throws Exception {
		EnumComboItemRenderer renderer = new EnumComboItemRenderer();
		renderer.setImageExpression("/images/#{enum}.png");
		Comboitem item = new Comboitem();
		renderer.render(item, TimeUnit.DAYS, 0);
		assertEquals("DAYS", item.getLabel());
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
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
				"com.lordetia.corp.libs.springzk.events.adapters", "com.lordetia.corp.libs.zkcomponents.events.adapters");
		try {
			CalendarListener listener = new CalendarListener();
			Date begin = new Date(0);
			Date end = new Date(3600000);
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
