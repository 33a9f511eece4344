/*
 * Gathers diagnostic data for an admin panel as lists of MetaInfoProperty name/value pairs, drawn
 * from the injected Properties, the injected MetaInfoBean, the JVM system properties and the local
 * host. The application-property and JVM lists are built fresh on each call. The summary, memory,
 * CPU and thread lists come from MetaInfoUtils, and getLogs passes through LogUtils. No state is
 * kept between calls apart from the two injected dependencies, which the setters also allow to be
 * assigned directly.
 */
package com.lordetia.corp.libs.godoweb.base.composers;

import com.lordetia.corp.libs.godointegration.metainfo.MetaInfoBean;
import com.lordetia.corp.libs.godointegration.metainfo.MetaInfoUtils;
import com.lordetia.corp.libs.springzk.scope.DesktopScoped;
import com.lordetia.corp.libs.springzk.spring.ZKModelAwareComposer;
import com.lordetia.corp.libs.util.logging.LogEvent;
import com.lordetia.corp.libs.util.logging.LogUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.zk.ui.Component;

/**
 * Admin Panel Composer
 *
 */
@DesktopScoped
public class AdminPanelComposer extends ZKModelAwareComposer<Component> {

	private final static Logger log = LoggerFactory.getLogger(AdminPanelComposer.class);

	private static final long serialVersionUID = 5871829726533693118L;

	@Autowired
	private transient MetaInfoBean metaInfoBean;

	@Autowired
	private transient Properties properties;


	/**
	 * Wraps each property in a pair keyed by the key's toString, then sorts by MetaInfoProperty's
	 * natural order, so the result does not follow the unsorted Hashtable iteration order of
	 * Properties.
	 */
	public List<MetaInfoUtils.MetaInfoProperty> getApplicationProperties() {
		Set<Map.Entry<Object, Object>> entrySet = properties.entrySet();
		List<MetaInfoUtils.MetaInfoProperty> entryList = new ArrayList<>();
		for (Map.Entry<Object, Object> entry : entrySet) {
			entryList.add(new MetaInfoUtils.MetaInfoProperty(entry.getKey().toString(), entry.getValue()));
		}
		Collections.sort(entryList);

		return entryList;
	}

	public List<MetaInfoUtils.MetaInfoProperty> getMetaInfoSummary() {
		return MetaInfoUtils.getMetaInfoSummary(metaInfoBean);
	}

	public List<MetaInfoUtils.MetaInfoProperty> getMemoryInformation() {
		return MetaInfoUtils.getMemoryInformation(metaInfoBean);
	}

	public List<MetaInfoUtils.MetaInfoProperty> getSystemInformation() {
		// Appends to the list returned for CPU data, so that list must accept add. The value is
		// the InetAddress itself, displayed through its toString as host name and address. If the
		// local host cannot be resolved, the hostname row is left out and only a warning is
		// logged.
		List<MetaInfoUtils.MetaInfoProperty> systemInformation = MetaInfoUtils.getCPUInformation(metaInfoBean);
			try {
				systemInformation.add(new MetaInfoUtils.MetaInfoProperty("Hostname", InetAddress.getLocalHost()));
			} catch (UnknownHostException e) {
				log.warn("AdminPanelComposer can't retreive hostname");
			}
		return systemInformation;
	}

	public List<MetaInfoUtils.MetaInfoProperty> getThreadsInformation() {
		return MetaInfoUtils.getThreadsInformation(metaInfoBean);
	}

	public List<MetaInfoUtils.MetaInfoProperty> getJVMInformation() {
		Set<Map.Entry<Object,Object>> entrySet = System.getProperties().entrySet();
		List<MetaInfoUtils.MetaInfoProperty> entryList = new ArrayList<>();
		// Caps the result at twelve entries: the counter breaks the loop after the twelfth add.
		// Which twelve appear depends on the unsorted iteration order of System.getProperties().
		int i = 0;
		for (Map.Entry<Object, Object> entry : entrySet) {
			entryList.add(new MetaInfoUtils.MetaInfoProperty(entry.getKey().toString(), entry.getValue()));
			i++;
			if (i == 12) {
				break;
			}
		}  

		return entryList;
	}
	
	public Collection<LogEvent> getLogs() {
		return LogUtils.getLogs();
	}

	// DI


	public MetaInfoBean getMetaInfoBean() {
		return metaInfoBean;
	}

	public void setMetaInfoBean(MetaInfoBean metaInfoBean) {
		this.metaInfoBean = metaInfoBean;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}
}
