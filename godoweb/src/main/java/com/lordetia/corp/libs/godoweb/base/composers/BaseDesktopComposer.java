/*
 * Sets up a ZK desktop's shared data and indicators. On construction it subscribes itself to the
 * desktop queue for elapsed times and builds a fixed two-level menu of application links. Before
 * composition it stores a full-Ajax flag and the application display name as desktop attributes,
 * each computed only once per desktop. Every event from the queue refreshes a wired request-time
 * cell, and the getters supply application, client and session details as MetaInfoProperty lists.
 * The injected MetaInfoBean and Properties feed these steps, so they must be set before init and
 * doBeforeCompose run.
 */
package com.lordetia.corp.libs.godoweb.base.composers;

import com.lordetia.corp.libs.godointegration.metainfo.MetaInfoBean;
import com.lordetia.corp.libs.godointegration.metainfo.MetaInfoUtils;
import com.lordetia.corp.libs.springzk.interceptor.ElapsedTimeInterceptor;
import com.lordetia.corp.libs.springzk.scope.DesktopScoped;
import com.lordetia.corp.libs.springzk.spring.ZKModelAwareComposer;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.annotation.PostConstruct;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.metainfo.ComponentInfo;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Listcell;

/**
 * Base Desktop Composer 
 *
 */
@DesktopScoped
public class BaseDesktopComposer extends ZKModelAwareComposer<Component> implements EventListener<Event> {

	private final static Logger log = LoggerFactory.getLogger(BaseDesktopComposer.class);

	private static final long serialVersionUID = -6385084736813743789L;

	/**
	 * The desktop attribute and the request parameter use the same name but are kept as separate
	 * constants. The property key is looked up in the injected Properties.
	 */
	private static final String FULL_AJAX_ENABLED_DESKTOP_ATTRIBUTE = "fullAjaxEnabled";
	private static final String FULL_AJAX_ENABLED_PARAMETER = "fullAjaxEnabled";
	private static final String FULL_AJAX_ENABLED_PROPERTY = "app.fullAjaxEnabled";

	/**
	 * Transient, as is the Properties field below, so neither is serialized with the composer.
	 */
	@Autowired
	private transient MetaInfoBean metaInfoBean;

	@Autowired
	private transient Properties properties;

	/**
	 * Top-level menu entries, filled by initMenus; null until that runs.
	 */
	private List<MenuItem> menuItems;

	@Data
	public static class MenuItem implements Serializable{

		private static final long serialVersionUID = 8023501179438409853L;

		private String caption;

		private String icon;

		private List<MenuItem> children;

		/**
		 * initMenus never sets this, so it stays null for every item built there.
		 */
		private Boolean active;

		private String uri;

		/**
		 * Only the first sub-menu entry sets this, to "_blank"; every other item leaves it null.
		 */
		private String target;

	}

	@PostConstruct
	public void init() {
		// The lookup is called with autoCreate true, so the desktop queue is created if it does
		// not exist yet. From then on, each event published to it reaches onEvent.
		EventQueues.lookup(ElapsedTimeInterceptor.TIME_QUEUE, EventQueues.DESKTOP, true).subscribe(this);
		initMenus();
	}

	/**
	 * Injected by ZK wiring. It can stay null when the page has no matching component, which is
	 * why onEvent checks for null.
	 */
	@Wire private Listcell requestTimeCell;

	@Override
	public void onEvent(Event event) throws Exception {
		//Update the request time indicator
		if (requestTimeCell != null) {
			Long startTime = (Long) getRequest().getAttribute(ElapsedTimeInterceptor.HANDLER_START_ATTRIBUTE);
			if (startTime != null) {
				// The start attribute is read as a System.nanoTime value, so the difference is in
				// nanoseconds. Integer division by 1,000,000 truncates it to whole milliseconds: a
				// start 12,345,678 ns earlier shows "12 ms". Without the attribute, the cell shows
				// "Not Available" instead of a stale time.
				requestTimeCell.setLabel(((System.nanoTime() - startTime) / 1000000L) + " ms");
			} else {
				requestTimeCell.setLabel("Not Available");
			}
		}
	}

	/**
	 * Value returned by isFullAjaxEnabled. It is assigned only when the desktop has no flag
	 * attribute yet; otherwise it keeps its current value.
	 */
	private boolean fullAjaxEnabled = false;

	@Override
	public ComponentInfo doBeforeCompose(Page page, Component parent, ComponentInfo compInfo) {
		// The super call runs first and its result is returned unchanged; this method only adds
		// desktop attributes.
		ComponentInfo componentInfo = super.doBeforeCompose(page, parent, compInfo);

		//Set Full Ajax property
		if (getDesktop().getAttribute(BaseDesktopComposer.FULL_AJAX_ENABLED_DESKTOP_ATTRIBUTE) == null) {
			// The property sets the default, and a missing property yields false because
			// "true".equalsIgnoreCase(null) is false. A request parameter, when present, overrides
			// it: property "true" with fullAjaxEnabled=no gives false, and with no parameter the
			// property decides. The result is stored on the desktop so later compositions skip
			// this block.
			fullAjaxEnabled = "true".equalsIgnoreCase(properties.getProperty(BaseDesktopComposer.FULL_AJAX_ENABLED_PROPERTY));
			if (getDesktop().getExecution().getParameter(FULL_AJAX_ENABLED_PARAMETER) != null) {
				fullAjaxEnabled = "true".equalsIgnoreCase(getDesktop().getExecution().getParameter(FULL_AJAX_ENABLED_PARAMETER));
			}
			getDesktop().setAttribute(BaseDesktopComposer.FULL_AJAX_ENABLED_DESKTOP_ATTRIBUTE, fullAjaxEnabled);
		}

		// The display name is stored once per desktop; an existing value is left alone.
		if (getDesktop().getAttribute("APPNAME_DESKTOP_ATTRIBUTE") == null) {
			getDesktop().setAttribute("APPNAME_DESKTOP_ATTRIBUTE", metaInfoBean.getDisplayName());
		}

		return componentInfo;
	}

	public List<MetaInfoUtils.MetaInfoProperty> getPublicInformation() {
		List<MetaInfoUtils.MetaInfoProperty> publicInformation = new LinkedList<>();

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		publicInformation.add(new MetaInfoUtils.MetaInfoProperty("AppName", metaInfoBean.getAppName()));
		publicInformation.add(new MetaInfoUtils.MetaInfoProperty("AppVersion", metaInfoBean.getAppVersion()));
		publicInformation.add(new MetaInfoUtils.MetaInfoProperty("hudsonBuild", metaInfoBean.getHudsonBuild()));
		publicInformation.add(new MetaInfoUtils.MetaInfoProperty("cmsBuild", metaInfoBean.getCmsBuild()));
		publicInformation.add(new MetaInfoUtils.MetaInfoProperty("Start time", dateFormat.format(metaInfoBean.getStartTime())));
		publicInformation.add(new MetaInfoUtils.MetaInfoProperty("User Agent", Executions.getCurrent().getHeader("user-agent")));
		publicInformation.add(new MetaInfoUtils.MetaInfoProperty("Remote IP", getRequest().getRemoteAddr()));
		// If the local host cannot be resolved, the row is skipped and a warning logged, leaving
		// seven rows instead of eight.
		try {
			publicInformation.add(new MetaInfoUtils.MetaInfoProperty("Hostname", InetAddress.getLocalHost()));
		} catch (UnknownHostException e) {
			log.warn("AdminPanelComposer can't retreive hostname");
		}

		return publicInformation;
	}

	public List<MetaInfoUtils.MetaInfoProperty> getTimeInformation() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<MetaInfoUtils.MetaInfoProperty> publicInformation = new LinkedList<>();
		// Session creation and last-access times are milliseconds since the epoch, wrapped in Date
		// so they can be formatted.
		publicInformation.add(new MetaInfoUtils.MetaInfoProperty("Creation Time", dateFormat.format(new java.util.Date(getRequest().getSession().getCreationTime()))));
		publicInformation.add(new MetaInfoUtils.MetaInfoProperty("Last Accessed Time", dateFormat.format(new java.util.Date(getRequest().getSession().getLastAccessedTime()))));

		return publicInformation;
	}


	/**
	 * Rebuilds menuItems from scratch on every call. Seventeen entries go into a sub-menu list,
	 * then nine top-level entries are added, the last of which holds that sub-menu as its
	 * children. A new MenuItem is created before each round of setters because the lists keep
	 * references, and reusing one object would turn every entry into the last one configured.
	 */
	public void initMenus(){

		List<MenuItem> plusMenu = new ArrayList<>();
		MenuItem item = new MenuItem();
		item.setCaption("Libro de estilo");
		item.setIcon("~./base/images/apps/libroestilos.png");
		item.setUri("http://styleguide.corp.example/LlibreRedaccioV2/");
		item.setTarget("_blank");
		plusMenu.add(item );

		item = new MenuItem();
		item.setCaption("Agenda");
		item.setIcon("~./base/images/apps/agenda.png");
		item.setUri("http://portal.corp.example/web/guest/intranet#");
		plusMenu.add(item );
		
		item = new MenuItem();
		item.setCaption("Nota de gastos");
		item.setIcon("~./base/images/apps/notagastos.png");
		item.setUri("http://expenses.corp.example/notasgastos");
		plusMenu.add(item );
		
		item = new MenuItem();
		item.setCaption("Clares");
		item.setIcon("~./base/images/apps/clares.png");
		item.setUri("http://intranet.corp.example/clares");
		plusMenu.add(item );
		
		item = new MenuItem();
		item.setCaption("New Gwire");
		item.setIcon("~./base/images/apps/newgwire.png");
		item.setUri("http://appsrv01.corp-internal.example:7776/GWire");
		plusMenu.add(item );
		
		item = new MenuItem();
		item.setCaption("Mantis");
		item.setIcon("~./base/images/apps/mantis.png");
		item.setUri("http://mantis.corp.example/");
		plusMenu.add(item );
				
		item = new MenuItem();
		item.setCaption("Seven");
		item.setIcon("~./base/images/apps/seven.png");
		item.setUri("http://seven.corp.example/seven");
		plusMenu.add(item );

		item = new MenuItem();
		item.setCaption("MAAT V5");
		item.setIcon("~./base/images/apps/maatv5.png");
		item.setUri("http://maatv5.corp.example/Maatv5");
		plusMenu.add(item );
		
		item = new MenuItem();
		item.setCaption("Papyrus LV");
		item.setIcon("~./base/images/apps/papyruslv.png");
		item.setUri("http://papyrus.newspaper-one.example/lanzado/lanzado.html");
		plusMenu.add(item );

		item = new MenuItem();
		item.setCaption("Papyrus MD");
		item.setIcon("~./base/images/apps/papyrusmd.png");
		item.setUri("http://papyrus.newspaper-two.example/");
		plusMenu.add(item );
		
		item = new MenuItem();
		item.setCaption("SAP CRM");
		item.setIcon("~./base/images/apps/sapcrm.png");
		item.setUri("http://crm.corp-internal.example/");
		plusMenu.add(item );

		item = new MenuItem();
		item.setCaption("Lanzado de diarios");
		item.setIcon("~./base/images/apps/lanzdia.png");
		item.setUri("http://intranet.corp.example:8090/LanzadoElectronico/");
		plusMenu.add(item );
		
		item = new MenuItem();
		item.setCaption("Reporting page");
		item.setIcon("~./base/images/apps/reporting.png");
		item.setUri("http://reportingpage.corp.example/ReportingPage/");
		plusMenu.add(item );

		item = new MenuItem();
		item.setCaption("Lanzado diario MD");
		item.setIcon("~./base/images/apps/landiamd.png");
		item.setUri("http://intranet.corp.example:8090/LanzadoElectronicoMD/");
		plusMenu.add(item );
		
		item = new MenuItem();
		item.setCaption("Ktapulta");
		item.setIcon("~./base/images/apps/ktapulta.png");
		item.setUri("http://ktapulta.corp.example/Ktapulta/");
		plusMenu.add(item );

		item = new MenuItem();
		item.setCaption("ClasificadosLV");
		item.setIcon("~./base/images/apps/clasificadoslv.png");
		item.setUri("http://classifieds.corp.example/LinneoBackOffice/");
		plusMenu.add(item );

		item = new MenuItem();
		item.setCaption("GWiki");
		item.setIcon("~./base/images/apps/gwiki.png");
		item.setUri("http://wiki.corp.example/gwiki");
		plusMenu.add(item );

		menuItems = new ArrayList<>();

		// Empty caption, so this first top-level entry shows only its icon.
		item = new MenuItem();
		item.setCaption("");
		item.setIcon("~./base/images/apps/home.png");
		item.setUri("http://portal.corp.example");
		menuItems.add(item);

		item = new MenuItem();
		item.setCaption("Bendit!");
		item.setIcon("~./base/images/apps/bendit.png");
		item.setUri("http://bendit.corp-internal.example/");
		menuItems.add(item);

		item = new MenuItem();
		item.setCaption("G-Noma");
		item.setIcon("~./base/images/apps/gnoma.png");
		item.setUri("http://appsrv01.corp-internal.example:7777/gnoma");
		menuItems.add(item);

		item = new MenuItem();
		item.setCaption("SCP-R");
		item.setIcon("~./base/images/apps/scpr.png");
		item.setUri("http://scpr.corp-internal.example/");
		menuItems.add(item);

		item = new MenuItem();
		item.setCaption("Carrerer");
		item.setIcon("~./base/images/apps/carrerer.png");
		item.setUri("http://carrerer.corp-internal.example/");
		menuItems.add(item);

		item = new MenuItem();
		item.setCaption("Webmail");
		item.setIcon("~./base/images/apps/webmail.png");
		item.setUri("http://mail.corp.example/");
		menuItems.add(item);

		item = new MenuItem();
		item.setCaption("Lupita");
		item.setIcon("~./base/images/apps/lupita.png");
		item.setUri("http://lupita.corp.example/");
		menuItems.add(item);

		item = new MenuItem();
		item.setCaption("Gmanage");
		item.setIcon("~./base/images/apps/gmanage.png");
		item.setUri("http://gmanage.corp-internal.example/");
		menuItems.add(item);

		// Has no uri or icon; it only groups the sub-menu list built above.
		item = new MenuItem();
		item.setCaption("Més");
		item.setChildren(plusMenu);
		menuItems.add(item);

	}

	/**
	 * Returns the field itself, not a copy; null if initMenus has not run.
	 */
	public List<MenuItem> getMenuItems(){
		return menuItems;
	}

	/**
	 * Value set in doBeforeCompose; false until that assigns it.
	 */
	public boolean isFullAjaxEnabled() {
		return fullAjaxEnabled;
	}
}
