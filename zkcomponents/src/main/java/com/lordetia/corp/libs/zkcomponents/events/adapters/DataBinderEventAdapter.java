/*
 * Converts data-binder events into EventData by adding the binder under the key dataBinder and,
 * when the binder is a SafeAnnotateDataBinder, each of its bound beans under the bean's own name.
 */
package com.lordetia.corp.libs.zkcomponents.events.adapters;

import com.lordetia.corp.libs.springzk.events.adapters.EventAdapter;
import com.lordetia.corp.libs.springzk.events.adapters.EventData;
import com.lordetia.corp.libs.springzk.spring.SafeAnnotateDataBinder;
import com.lordetia.corp.libs.zkcomponents.events.DataBinderEvent;

import java.util.Map;

import org.springframework.stereotype.Component;
import org.zkoss.zk.ui.event.Event;

@Component
public class DataBinderEventAdapter extends EventAdapter {

    private static final String[] COMPATIBLE_CLASSES = new String[] { DataBinderEvent.class.getName() };

    @Override
    public String[] getCompatibleClasses() {
        return COMPATIBLE_CLASSES;
    }

    @Override
    public EventData extractData(Event event) {
        EventData data = super.extractData(event);
        DataBinderEvent dataBinderEvent = (DataBinderEvent) event;
        if (dataBinderEvent.getDataBinder() != null) {
            data.put("dataBinder", dataBinderEvent.getDataBinder().getClass(), dataBinderEvent.getDataBinder());
        	if(dataBinderEvent.getDataBinder() instanceof SafeAnnotateDataBinder){
        		for(Map.Entry<String,Object> bindedBean:((SafeAnnotateDataBinder)dataBinderEvent.getDataBinder()).getBindedBeans().entrySet()){
        			// Keys already in the data win, so a bean named dataBinder, or one whose name
        			// the base extraction already used, is skipped rather than overwriting the
        			// existing value. Each bean value must be non-null, because its runtime class
        			// is read.
        			if(!data.contains(bindedBean.getKey())){
      			       data.put(bindedBean.getKey(), bindedBean.getValue().getClass(), bindedBean.getValue());
        			}
        		}
        	}
        }
        return data;
    }
    
}
