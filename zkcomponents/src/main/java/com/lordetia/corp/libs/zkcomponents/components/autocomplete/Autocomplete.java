/*
 * A ZK component that lets the user pick several objects from server-side suggestions and keeps a
 * bound collection in step with the picks. Every object sent to the client gets a random UUID key:
 * chosen items are stored under their key in currentSelectedElements and suggestions in
 * currentModelElements. The client's commands return those keys, and service maps them back to
 * objects. Typing asks the model for matches and pushes them with smartUpdate; picks and removals
 * change the model's selection and then copy it into values, while ignoreDataSelectionEvent keeps
 * these self-made changes from refreshing the list through the model listener.
 */
package com.lordetia.corp.libs.zkcomponents.components.autocomplete;

import com.lordetia.corp.libs.springzk.util.ELUtil;
import com.lordetia.corp.libs.util.velocity.VelocityUtils;
import com.lordetia.corp.libs.zkcomponents.components.autocomplete.model.AutocompleteDataEvent;
import com.lordetia.corp.libs.zkcomponents.components.autocomplete.model.AutocompleteDataListener;
import com.lordetia.corp.libs.zkcomponents.components.autocomplete.model.AutocompleteModel;
import com.lordetia.corp.libs.zkcomponents.components.autocomplete.model.AutocompleteValidationFailedDataEvent;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.zkoss.json.JSONArray;
import org.zkoss.json.JSONAware;
import org.zkoss.json.JSONObject;
import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.WrongValuesException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zul.event.ListDataEvent;
import org.zkoss.zul.impl.XulElement;

public class Autocomplete extends XulElement {
	private static final long serialVersionUID = 7218760645971395872L;
	
	/**
	 * Builds the JSON literal by hand: the label is escaped for JavaScript but the value is
	 * inserted as is, which suits the UUID keys it receives from toJSONArray.
	 */
	private class JSONAutocomplete implements JSONAware {
		private String value;
		private String label;
		
		@Override
		public String toJSONString() {
			return "{ value: \"" + value + "\", name: \"" + StringEscapeUtils.escapeJavaScript(label) + "\" }";
		}
		
		@ConstructorProperties({"value", "label"})
		public JSONAutocomplete(String value, String label) {
			super();
			this.value = value;
			this.label = label;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public void setLabel(String label) {
			this.label = label;
		}
	}
	
	static {
		// Marked important and non-deferrable, so these commands reach service at once even when
		// no server listener is registered.
		addClientEvent(Autocomplete.class, "onSelection", CE_IMPORTANT | CE_NON_DEFERRABLE);
		addClientEvent(Autocomplete.class, "onRemoveSelection", CE_IMPORTANT | CE_NON_DEFERRABLE);
		addClientEvent(Autocomplete.class, "onChanging", CE_IMPORTANT | CE_NON_DEFERRABLE);
	}
	
	private AutocompleteModel<Object> model;
	private Collection<Object> values;
	private Object value;
	
	private String labelExpression;
	private String placeholder = ELUtil.getMessage("ui.components.autocomplete.placeholder");
	private String noMatchesText = ELUtil.getMessage("ui.components.autocomplete.noMatchesText");
	private boolean i18n = false;
	private boolean newElements = true;
	private boolean disabled = false;
	private boolean validateOnInit = false;
	
	private AutocompleteDataListener dataListener;
	
	/**
	 * Last text typed on the client; the model listener reuses it to refresh suggestions, and a
	 * selection resets it to empty.
	 */
	private String currentPattern = "";
	private Map<String, Object> currentSelectedElements = new TreeMap<String, Object>();
	private Map<String, Object> currentModelElements = new TreeMap<String, Object>();
	/**
	 * While true, selection-changed events from the model are not turned into a suggestion
	 * refresh; other event types still refresh.
	 */
	private boolean ignoreDataSelectionEvent = false;
	
	@Override
	public void service(AuRequest request, boolean everError) {
		String cmd = request.getCommand();
		if (cmd.equals("onSelection")) {
			currentPattern = "";
			// addSelection returns null when disabled, on a repeated key or on new text that is
			// refused, and the event is still posted with that null.
			Object currentObject = addSelection(request);
			fireEvent(Events.ON_SELECT, currentObject);
		} else if (cmd.equals("onRemoveSelection")) {
			Object currentObject = removeSelection(request);
			fireEvent("onRemoveSelection", currentObject);
		} else if (cmd.equals("onChanging")) {
			// Recibo el pattern actual por el client
			Map<String, Object> data = request.getData();
			currentPattern = (String)data.get("text");
			// Mostrar sugerencia
			refreshSuggestion(currentPattern);
			fireEvent("onChanging", currentPattern);
		} else {
			// Commands other than these three go to the standard XulElement handling.
			super.service(request,everError);
		}
	}

	private void fireEvent(String eventName, Object currentObject) {
		// Posts the event to the queue, so listeners run after service returns rather than inside
		// it.
		Events.postEvent(
		new Event(
				eventName, 
				this, 
				currentObject));
	}

	public void setModel(AutocompleteModel<Object> model) {
		// While disabled, the call is ignored, so the previous model stays attached.
		if (this.disabled) return;
		if (model != null) {
			// Passing the same model again changes nothing. When one model replaces another, the
			// old one loses the listener; the client is told "model" true only when there was no
			// model before.
			if (this.model != model) {
				if (this.model != null) {
					this.model.removeAutocompleteDataListener(dataListener);
				} else {
					smartUpdate("model", true);
				}
				this.model = model;
				if (dataListener == null) {
					// The listener is created once and moved from model to model. On a validation
					// failure it sends the model's selection to the client as "refresh" and then
					// throws, so ZK shows the message on this component.
					dataListener = new AutocompleteDataListener() {
						@Override
						public void onEvent(AutocompleteDataEvent event) {
							if (event instanceof AutocompleteValidationFailedDataEvent) {
								smartUpdate("refresh", toJSONArray(event.getModel().getSelection(), currentModelElements));
								throw new WrongValuesException(new WrongValueException[] {new WrongValueException(Autocomplete.this, ((AutocompleteValidationFailedDataEvent)event).getValidationMessage())});
							} else if (!ignoreDataSelectionEvent || event.getType() != ListDataEvent.SELECTION_CHANGED) {
									refreshSuggestion(currentPattern);
							}
						};
					};
				}
				this.model.addAutocompleteDataListener(dataListener);
			}
		} else if(this.model != null){
			this.model.removeAutocompleteDataListener(dataListener);
			this.model = null;
			smartUpdate("model", false);
		}
		
		// Runs on every accepted call, even when the model did not change, so the model is always
		// in multiple mode.
		if (this.model != null) {
			this.model.setMultiple(true);
		}
		
	}
	
	@SuppressWarnings("unchecked")
	public void setValues(Collection<Object> values) {
		// Null is refused because updateBindingValue later clears and refills this same
		// collection.
		if (values == null) {
			throw new NullPointerException("The values attribute is not initialized. Please initialize the collection before!");
		}
		this.values = values;
		currentModelElements.clear();
		currentSelectedElements.clear();
		// The old flag is saved and restored, not just reset to false, so a call made while the
		// flag is already set leaves it set.
		boolean previousVal = ignoreDataSelectionEvent;
		ignoreDataSelectionEvent = true;
		if (model != null) {
			model.clearSelection();
			for (Object object : values) {
				// validateOnInit decides whether each initial value is validated by the model.
				model.addToSelection(object, validateOnInit);
			}
		}
		ignoreDataSelectionEvent = previousVal;
		// the client is given the new keys
		invalidate();
	}
	
	/**
	 * Single-value form of setValues; it leaves the values collection untouched.
	 */
	public void setValue(Object value) {
		this.value = value;
		currentModelElements.clear();
		currentSelectedElements.clear();
		boolean previousVal = ignoreDataSelectionEvent;
		ignoreDataSelectionEvent = true;
		if (model != null) {
			model.clearSelection();
			if (value != null) {
				model.addToSelection(value, validateOnInit);
			}
		}
		ignoreDataSelectionEvent = previousVal;
		// Forces a full render, which hands the client fresh keys for the new selection.
		invalidate();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void renderProperties(ContentRenderer renderer)
			throws IOException {
		super.renderProperties(renderer);
		if (StringUtils.isNotBlank(placeholder)) {
			render(renderer, "placeholder", placeholder);
		}
		if (StringUtils.isNotBlank(noMatchesText)) {
			render(renderer, "noMatchesText", noMatchesText);
		}
		render(renderer, "newElements", String.valueOf(newElements));
		render(renderer, "disabled", String.valueOf(disabled));
		// Without a model, the prefilled values still get keys but no suggestions are offered. The
		// values collection wins over the single value. Each render hands out fresh keys, so the
		// keys of an earlier render are dropped.
		currentModelElements.clear();
		currentSelectedElements.clear();
		if (model == null) {
			if (values != null) {
				render(renderer, "prefilledModel", toJSONArray(values, currentSelectedElements));
			} else if (value != null) {
				List<Object> valueList = new ArrayList<Object>(1);
				valueList.add(value);
				render(renderer, "prefilledModel", toJSONArray(valueList, currentSelectedElements));
			}
			// An empty suggestion list is still rendered, so the client never keeps suggestions
			// from an earlier render.
			render(renderer, "model", toJSONArray(new ArrayList<Object>(0), currentModelElements));
		} else {
			render(renderer, "prefilledModel", toJSONArray(model.getSelection(), currentSelectedElements));
			// suggest("") supplies the initial suggestions before the user types.
			render(renderer, "model", toJSONArray(model.suggest(""), currentModelElements));
		}
	}


	@SuppressWarnings("unchecked")
	private Object addSelection(AuRequest request) {
		Map<String, Object> data = request.getData();
		
		JSONObject selected = (JSONObject)data.get("selected");
		String value = (String)selected.get("value");
		if (disabled) {
			return null;
		}
		//repeated selection
		if (currentSelectedElements.containsKey(value)) {
			return null;
		}
		Object currentObject = currentModelElements.get(value);
		if (currentObject == null) {
			if (!newElements) {
				return null;
			}
			// A key not found among the suggestions means free text; the model builds an object
			// from the typed name.
			currentObject = model.createInstance((String)selected.get("name"));
		}
		
		boolean previousVal = ignoreDataSelectionEvent;
		ignoreDataSelectionEvent = true;
		
		model.addToSelection(currentObject);
		currentSelectedElements.put(value, currentObject);
		
		ignoreDataSelectionEvent = previousVal;

		updateBindingValue();
		
		return currentObject;
	}

	@SuppressWarnings("unchecked")
	private Object removeSelection(AuRequest request) {
		Map<String, Object> data = request.getData();
		
		JSONObject selected = (JSONObject)data.get("selected");
		String value = (String)selected.get("value");
		if (disabled) {
			return null;
		}

		Object currentObject = currentSelectedElements.get(value);
		if (currentObject == null) {
			throw new IllegalArgumentException("Element " + value + " not found in current selection");
		}
		
		boolean previousVal = ignoreDataSelectionEvent;
		ignoreDataSelectionEvent = true;
		
		model.removeFromSelection(currentObject);
		currentSelectedElements.remove(value);
		
		ignoreDataSelectionEvent = previousVal;

		updateBindingValue();
		
		return currentObject;
	}

	@SuppressWarnings("unchecked")
	private void refreshSuggestion(String text) {
		currentModelElements.clear();
		//Build model.
		List<Object> suggestion = new LinkedList<Object>();
		
		for (Object object : model.suggest(text)) {
			// containsValue compares with equals and scans every selected entry, which hides
			// objects that are already chosen.
			if (!currentSelectedElements.containsValue(object)) {
				suggestion.add(object);
			}
		}
		
		smartUpdate("model", toJSONArray(suggestion, currentModelElements));
	}

	@SuppressWarnings("unchecked")
	private JSONArray toJSONArray(Collection<Object> elements, Map<String, Object> elementsMap) {
		JSONArray jsonArray = new JSONArray();
		String label;
		for (Object element : elements) {
			String uuid = UUID.randomUUID().toString();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("data", element);
			// "#{" is rewritten to "$!{data." and each element is passed to Velocity as "data".
			// For example, "#{name}" becomes "$!{data.name}", and the quiet reference renders a
			// null name as empty text.
			label = VelocityUtils.eval(labelExpression.replaceAll("#\\{", "\\$!{" + "data."), map);
			if (i18n) {
				// With i18n on, the evaluated label is used as a message key.
				label = ELUtil.getMessage(label);
			}
			jsonArray.add(new JSONAutocomplete(uuid, label));
			elementsMap.put(uuid, element);
		}
		return jsonArray;
	}
	
	private void updateBindingValue() {
		// The bound collection is cleared and refilled in place, so anything holding a reference
		// to it sees the new selection.
		if (values == null) {
			throw new NullPointerException("The values attribute is not initialized. Please initialize the collection before!");
		}
		values.clear();
		values.addAll(model.getSelection());
	}

	public AutocompleteModel<Object> getModel() {
		return model;
	}
	
	public Collection<Object> getValues() {
		return values;
	}
	
	public Object getValue() {
		return value;
	}

	public String getLabelExpression() {
		return labelExpression;
	}

	public void setLabelExpression(String labelExpression) {
		this.labelExpression = labelExpression;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public String getNoMatchesText() {
		return noMatchesText;
	}

	public void setNoMatchesText(String noMatchesText) {
		this.noMatchesText = noMatchesText;
	}
	
	public boolean isI18n() {
		return i18n;
	}

	public void setI18n(boolean i18n) {
		this.i18n = i18n;
	}

	public boolean isNewElements() {
		return newElements;
	}

	public void setNewElements(boolean newElements) {
		this.newElements = newElements;
	}
	
	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		// Only renderProperties sends this flag to the client, so a change appears after the next
		// render.
		this.disabled = disabled;
	}

	/**
	 * Indica si se validan los elementos al asignarlos con setValues o setValue.
	 */
	public boolean isValidateOnInit() {
		return validateOnInit;
	}

	public void setValidateOnInit(boolean validateOnInit) {
		this.validateOnInit = validateOnInit;
	}
}
