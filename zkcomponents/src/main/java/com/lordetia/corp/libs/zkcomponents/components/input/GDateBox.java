package com.lordetia.corp.libs.zkcomponents.components.input;

import com.lordetia.corp.libs.common.exception.BadProgrammerException;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.zkoss.zk.ui.ComponentNotFoundException;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Div;
import org.zkoss.zul.ListModelList;

/**
 * Date component with hour, value is a full date including hour, minutes.
 */
public class GDateBox extends Div implements EventListener<Event>, AfterCompose {

    private static final long serialVersionUID = -6057015798529819546L;

    private Datebox datebox = new Datebox();

    private Combobox combobox = new Combobox();

    /**
     * Value of the component.
     */
    private Date value;

    /**
     * Value of the component in the previous state.
     */
    private Date previousValue;

    private boolean disabled = false;

    /**
     * Indicates if time must be before the date combo.
     */
    private boolean timeFirst = false;

    private String sibling;

    private GDateBox siblingComponent;

    /**
     * Set the gDatebox value.
     * 
     * @param value
     */
    public void setValue(Date value) {
        // The previous value is kept so a linked GDateBox can shift by the same amount.
        previousValue = this.value;
        this.value = value;

        // Set date.
        datebox.setValue(value);

        // Set time; a null value clears it.
        if (value == null) {
            combobox.setValue(null);
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(value);
        // Hours and minutes are zero-padded, e.g. 9:05 becomes "09:05", to match the "hh:mm" text
        // buildDateTime parses.
        combobox.setValue(StringUtils.leftPad(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)),
                2,
                "0")
                + ":"
                + StringUtils.leftPad(String.valueOf(calendar.get(Calendar.MINUTE)),
                        2,
                        "0"));
    }

    @Override
    public void afterCompose() {
        // Append components to div.
        if (timeFirst) {
            appendChild(combobox);
            combobox.setStyle("margin-right:4px");
            appendChild(datebox);
        } else {
            appendChild(datebox);
            datebox.setStyle("margin-right:4px");
            appendChild(combobox);
        }

        // Date component.
        datebox.setValue(value);
        datebox.setMold("rounded");
        datebox.setDisabled(disabled);

        // Time component.
        combobox.setMold("rounded");
        combobox.setWidth("70px");
        combobox.setModel(getTimeModel());
        combobox.setDisabled(disabled);

        // Listeners
        datebox.addEventListener("onChange", this);
        combobox.addEventListener("onChange", this);

        if (StringUtils.isNotBlank(sibling)) {
            try {
                // Looked up from the parent's fellows, so the sibling must be in the same ID space
                // and already composed.
                siblingComponent = (GDateBox) this.getParent()
                        .getFellow(sibling, true);
                siblingComponent.addEventListener("onChange", this);
            } catch (ComponentNotFoundException e) {
                throw new BadProgrammerException("Are you moron? The sibling component " + sibling
                        + " is not found");
            } catch (ClassCastException e) {
                throw new BadProgrammerException("Are you moron? The sibling component " + sibling
                        + " must be a gdatebox");
            }

        }
    }

    @Override
    public void onEvent(Event event) throws Exception {

        // Moving the sibling shifts this box by the same offset, e.g. sibling moved from 10:00 to
        // 11:30 gives 5400 seconds, and this one moves 1.5 hours too.
        if (event.getTarget() == siblingComponent) {
            // En caso de desplazamiento del sibling siblingComponent.

            Date previousValue = siblingComponent.getPreviousValue();

            // A box without a value yet has nothing to shift.
            if (previousValue != null && this.getValue() != null) {
                // Desplazar este valor lo mismo que se ha desplazado el sibling.
                int difference = (int) ((siblingComponent.getValue().getTime() - previousValue.getTime()) / 1000);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(this.getValue());
                calendar.add(Calendar.SECOND, difference);

                setValue(calendar.getTime());
            }

        } else {

            Date date = datebox.getValue();
            // An emptied date box is refilled with now, so the built value always has a date.
            if (date == null) {
                datebox.setValue(Calendar.getInstance().getTime());
            }
            // Build the value.
            this.previousValue = value;
            // previousValue is set before the new value so a linked box reading it sees the old
            // one.
            value = buildDateTime(datebox.getValue(), combobox.getValue());
            // Publish the event.
            Events.postEvent(new Event(Events.ON_CHANGE, this, value));
        }

    }

    /**
     * @return ListModelList
     */
    private ListModelList<String> getTimeModel() {

        ListModelList<String> hoursModelList = new ListModelList<String>();

        // Half-hour steps give 48 options from "00:00" to "23:30"; other times can still be typed.
        for (int i = 0; i <= 23; i++) {
            String hour = StringUtils.leftPad(String.valueOf(i), 2, "0");
            hoursModelList.add(hour.concat(":00"));
            hoursModelList.add(hour.concat(":30"));
        }

        return hoursModelList;
    }

    /**
     * Take the date and the time and merges them in a same date with hours and
     * minutes values.
     * 
     * @param date
     *            Date
     * @param time
     *            String
     * @return Date
     * @throws WrongValueException
     *             if no valid format
     */
    private Date buildDateTime(Date date, String time) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Text that is not "hh:mm" throws WrongValueException; seconds are kept from the date.
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.split(":")[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(time.split(":")[1]));
            return calendar.getTime();
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new WrongValueException(this, "Format incorrecte hh:mm");
        }
    }

    public Date getValue() {
        return value;
    }

    /**
     * @return Date
     */
    private Date getPreviousValue() {
        return this.previousValue;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isTimeFirst() {
        return timeFirst;
    }

    public void setTimeFirst(boolean timeFirst) {
        this.timeFirst = timeFirst;
    }

    public void setSibling(String sibling) {
        this.sibling = sibling;
    }

}
