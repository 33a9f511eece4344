/*
 * Starts the web application once in an embedded Jetty on a free port, with an LdapStandIn on port
 * 10390, and drives it over HTTP through ZkClient: signing in, loading pages and reading their
 * bodies, and sending widget events to uuids found in a page or in the answer to an earlier event.
 * The server, its WebAppContext and the base URL are static and shared by all tests. The bean
 * helper reads the running application's Spring context, so tests can seed or check data through
 * its services. Each test opens new ZkClient instances, so it signs in on its own.
 */
package com.lordetia.corp.projects.optimus.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordetia.corp.projects.optimus.entities.Execution;
import com.lordetia.corp.projects.optimus.entities.Group;
import com.lordetia.corp.projects.optimus.entities.ProcessDefinition;
import com.lordetia.corp.projects.optimus.entities.ScheduledTask;
import com.lordetia.corp.projects.optimus.enums.ExecutionResult;
import com.lordetia.corp.projects.optimus.services.ExecutionService;
import com.lordetia.corp.projects.optimus.services.GroupService;
import com.lordetia.corp.projects.optimus.services.ProcessService;
import com.lordetia.corp.projects.optimus.services.TaskService;
import com.lordetia.corp.stubs.LdapStandIn;
import com.lordetia.corp.stubs.SmtpStandIn;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The web application in an embedded Jetty, with the directory stand-in, used as a browser does
 * (ZkClient).
 */
public class WebApplicationTest {

	private static LdapStandIn ldap;
	private static Server server;
	private static WebAppContext webapp;
	/**
	 * Filled in by start from the port Jetty chose; every URL a test compares starts with it.
	 */
	static String base;
	/** The data of a left click, as ZK's client sends it. */
	private static final String CLICK = "{\"pageX\":1,\"pageY\":1,\"which\":1,\"x\":1,\"y\":1}";

	@BeforeClass
	public static void start() throws Exception {
		ldap = new LdapStandIn(10390).start();
		// Port 0 lets Jetty take any free port; the real one is read from the connector once the
		// server has started.
		server = new Server(0);
		// Serves the project's src/main/webapp, a path relative to the working directory, at the
		// root context path.
		webapp = new WebAppContext("src/main/webapp", "/");
		// the test's own class path, as one loader: CGLIB's proxies must share it with the classes
		webapp.setClassLoader(WebApplicationTest.class.getClassLoader());
		server.setHandler(webapp);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		ldap.stop();
	}

	@Test
	public void signsInThroughTheFormAndLoadsTheDashboard() throws Exception {
		ZkClient browser = new ZkClient(base);
		// Without a session the root redirects to the login page; after signing in without
		// remember-me the client lands back on the root.
		assertEquals(base + "/login", browser.get("/").url);
		assertEquals(base + "/", browser.signIn("admin", "admin", false).url);
		ZkClient.Page dashboard = browser.get("/");
		assertTrue(dashboard.body.contains("Welcome to Optimus"));
		assertTrue(dashboard.has("requestTimeCell"));
		assertTrue(browser.get("/?locale=es").body.contains("Bienvenido a Optimus"));

		// Logging out sends the client to login, and the next request to the root is redirected
		// there too, so the session no longer counts as signed in.
		assertEquals(base + "/login", browser.get("/j_spring_security_logout").url);
		assertEquals(base + "/login", browser.get("/").url);
	}

	@Test
	public void badPasswordsAndUsersWithoutAccessAreRefused() throws Exception {
		// A known user with a wrong password and the outsider account, each in a fresh client;
		// both must get the same refusal and stay unsigned.
		for (String[] credentials : new String[][] { { "admin", "wrong" }, { "outsider", "outsider" } }) {
			ZkClient browser = new ZkClient(base);
			ZkClient.Page login = browser.signIn(credentials[0], credentials[1], false);
			assertTrue(login.url.startsWith(base + "/login"));
			assertTrue(login.body.contains("Wrong user or password"));
			assertEquals(base + "/login", browser.get("/").url);
		}
	}

	@Test
	public void rememberMeSignsInAgainWhenTheSessionEnds() throws Exception {
		ZkClient browser = new ZkClient(base);
		browser.signIn("user", "user", true);
		// After forgetSession the dashboard still loads, as the remember-me sign-in allows.
		browser.forgetSession();
		assertTrue(browser.get("/").body.contains("Welcome to Optimus"));
	}

	@Test
	public void theScreensLoadWithTheirComposers() throws Exception {
		ZkClient browser = new ZkClient(base);
		browser.signIn("admin", "admin", false);
		ZkClient.Page process = browser.get("/process");
		// Each screen is checked by ids its page must hold and by data the populator left, such as
		// the Notices group and the Nightly chain task.
		assertTrue(process.has("processTree") && process.has("detailRegion") && process.body.contains("Notices"));
		// the name in the URL reaches the composer through the MVC model, which opens its form
		ZkClient.Page nightly = browser.get("/process/nightly");
		assertTrue(nightly.has("processDefinitionForm") && nightly.body.contains("relationProcessor"));
		ZkClient.Page executions = browser.get("/executions");
		assertTrue(executions.has("executionListBox") && executions.has("processExecuteButton"));
		ZkClient.Page tasks = browser.get("/scheduledTasks");
		assertTrue(tasks.has("taskListBox") && tasks.body.contains("Nightly chain"));
	}

	@Test
	public void theFullAjaxMenuLoadsAnotherPageIntoTheFrame() throws Exception {
		ZkClient browser = new ZkClient(base);
		browser.signIn("admin", "admin", false);
		ZkClient.Page page = browser.get("/?fullAjaxEnabled=true");
		assertTrue(page.has("dashboard"));
		// The menu item's uuid is taken from the page body by its label; its click answer carries
		// the new page.
		String answer = browser.au(page, "onClick", ZkClient.uuid(page.body, "zul.menu.Menuitem", "label:'Process definitions'"), CLICK);
		// the page's content comes without a second frame, and the clicked item is the active one
		assertTrue(answer, answer.contains("processTree") && !answer.contains("zul.layout.Borderlayout")
				&& answer.contains("gg-active"));
	}

	@Test
	public void theNewProcessPopupOffersTheGroupsProcessesAndDeletesAnAddedParameter() throws Exception {
		ZkClient browser = new ZkClient(base);
		browser.signIn("admin", "admin", false);
		ZkClient.Page page = browser.get("/process");
		// Chains is selected first; the popup opened next works on that group.
		browser.au(page, "onClick", ZkClient.uuid(page.body, "zul.sel.Treeitem", "value:'Chains'"), CLICK);
		String popup = browser.au(page, "onClick", ZkClient.uuid(page.body, "zul.wgt.Toolbarbutton", "id:'newProcessButton'"), CLICK);
		// The popup's widgets are looked up in the answer that opened it, since they are not in
		// the page body.
		String relation = ZkClient.uuid(popup, "zul.inp.Comboitem", "label:'relationProcessor'");
		String combo = ZkClient.uuid(popup, "zul.inp.Combobox", "id:'processorCombo'");
		// The value change and the selection are sent as two events, and the selection answer
		// carries the parameter rows drawn for the relation processor.
		browser.au(page, "onChange", combo, "{\"value\":\"relationProcessor\"}");
		String rows = browser.au(page, "onSelect", combo,
				"{\"items\":[\"" + relation + "\"],\"reference\":\"" + relation + "\"}");
		// the relation row's combobox lists the processes of the chosen group
		assertTrue(rows, rows.contains("label:'dailyReport'") && rows.contains("label:'nightly'"));
		String added = browser.au(page, "onClick", ZkClient.uuid(popup, "zul.wgt.Button", "id:'addparameterButton'"), CLICK);
		// The added row is found in the add answer by its key 'Key name'; deleting it must answer
		// with a remove command for that row's uuid.
		String row = ZkClient.uuid(added, "zul.sel.Listitem", "value:'Key name'");
		String deleted = browser.au(page, "onClick", ZkClient.uuid(added, "zul.wgt.Button", "label:'Delete'"), CLICK);
		assertTrue(deleted, deleted.contains("[\"rm\",[\"" + row + "\"]]"));
	}

	@Test
	public void adminPagesNeedTheirRolesAndSwitchUserGoesAndComesBack() throws Exception {
		ZkClient admin = new ZkClient(base);
		admin.signIn("admin", "admin", false);
		assertTrue(admin.get("/admin").has("applicationInformation"));
		assertTrue(admin.get("/admin/logs").has("adminLogFilesGrid"));
		assertTrue(admin.get("/admin/database").has("embedded"));
		// The database console and monitoring are checked by status code, not by page content: 200
		// for the admin, 403 for the switched and plain users.
		assertEquals(200, admin.get("/h2console/").status);
		assertEquals(200, admin.get("/monitoring").status);

		// Switching to user keeps the admin's session; the switched view shows exitUser and denies
		// the admin pages until the exit URL restores the admin.
		admin.get("/admin/j_spring_security_switch_user?j_username=user");
		ZkClient.Page asUser = admin.get("/");
		assertTrue(asUser.has("exitUser") && asUser.body.contains("value:'user'"));
		assertTrue(admin.get("/admin").body.contains("Access is denied"));
		assertEquals(403, admin.get("/monitoring").status);
		admin.get("/admin/j_spring_security_exit_user");
		assertTrue(admin.get("/admin").has("applicationInformation"));

		ZkClient user = new ZkClient(base);
		user.signIn("user", "user", false);
		assertTrue(user.get("/admin/logs").body.contains("Access is denied"));
		assertEquals(403, user.get("/h2console/").status);
	}

	@Test
	public void executingAProcessRecordsItsExecutionAndAFailureKeepsItsException() throws Exception {
		ZkClient browser = new ZkClient(base);
		browser.signIn("admin", "admin", false);
		ZkClient.Page page = browser.get("/executions");
		// Opening Notices loads its children, so the Daily report mail item is found in that
		// event's answer rather than in the page body.
		String opened = browser.au(page, "onOpen", ZkClient.uuid(page.body, "zul.sel.Treeitem", "value:'Notices'"), "{\"open\":true}");
		browser.au(page, "onClick", ZkClient.uuid(opened, "zul.sel.Treeitem", "value:'Daily report mail'"), CLICK);
		String executeButton = ZkClient.uuid(page.body, "zul.wgt.Toolbarbutton", "id:'processExecuteButton'");
		ExecutionService executions = bean(ExecutionService.class);
		ProcessDefinition dailyReport = bean(ProcessService.class).findByName("dailyReport");

		// A SmtpStandIn is started only around the first run, on port 3026, and stopped in finally
		// so the second run finds nothing listening.
		SmtpStandIn smtp = new SmtpStandIn(3026).start();
		try {
			assertTrue(browser.au(page, "onClick", executeButton, CLICK).contains("drawMessages"));
			assertEquals(1, smtp.getReceivedMessages().length);
		} finally {
			smtp.stop();
		}
		// The first execution listed is taken as the run just made; the KO check after the second
		// run relies on the same order.
		assertEquals(ExecutionResult.OK, executions.findByProcessDefinition(dailyReport).get(0).getExecutionResult());

		// without the SMTP server the mail fails: a KO execution keeps the exception
		browser.au(page, "onClick", executeButton, CLICK);
		Execution failed = executions.findByProcessDefinition(dailyReport).get(0);
		assertEquals(ExecutionResult.KO, failed.getExecutionResult());
		assertTrue(failed.getExecutionException().getStackTrace().contains("MailSendException"));
	}

	@Test
	public void theTaskListIsFilteredByName() throws Exception {
		// Seeded through the running application's TaskService so the list shows it next to the
		// populated Nightly chain.
		bean(TaskService.class).save(new ScheduledTask("Alpha cleanup", "0 0 4 * * *"));
		ZkClient browser = new ZkClient(base);
		browser.signIn("admin", "admin", false);
		ZkClient.Page page = browser.get("/scheduledTasks");
		assertTrue(page.body.contains("Alpha cleanup") && page.body.contains("Nightly chain"));
		String filter = ZkClient.uuid(page.body, "zul.inp.Textbox", "label:'Cron expression'");
		// Filtering with lower-case nig keeps Nightly chain and drops Alpha cleanup, so the match
		// ignores case.
		String answer = browser.au(page, "onChange", filter, "{\"value\":\"nig\"}");
		assertTrue(answer.contains("Nightly chain") && !answer.contains("Alpha cleanup"));
	}

	@Test
	public void theComponentExampleDrawsItsChartsExportsItsListAndDrivesItsComponents() throws Exception {
		ZkClient browser = new ZkClient(base);
		browser.signIn("admin", "admin", false);
		ZkClient.Page page = browser.get("/components.zul");
		// The page draws Chart widgets, one of them a pie, and lists a locale by its English
		// display name.
		assertTrue(page.body.contains("zkcomponents.Chart") && page.body.contains("type: 'pie'") && page.body.contains("English (United Kingdom)"));
		// the bar chart's legend settings reach its widget
		assertTrue(page.body.contains("legend:{layout: 'vertical'"));
		String answer = browser.au(page, "onClick", ZkClient.uuid(page.body, "zul.wgt.Button", "label:'PDF'"), CLICK);
		// Takes the text after "download",[" up to the next quote, turns the escaped \/ back into
		// / and strips base, leaving a path the client can get, such as /x/report.pdf.
		String download = answer.split("\"download\",\\[\"")[1].split("\"")[0].replace("\\/", "/").replace(base, "");
		assertTrue(answer, download.endsWith("report.pdf") && browser.get(download).body.startsWith("%PDF"));

		// the editable grid: a row is edited and saved, then deleted, through the grid as mediator
		String editing = browser.au(page, "onClick", ZkClient.uuid(page.body, "zul.wgt.Button", "label:'Edit'"), CLICK);
		browser.au(page, "onChange", ZkClient.uuid(editing, "zul.inp.Textbox", "value:'ops@example.org'"), "{\"value\":\"changed@example.org\"}");
		String saved = browser.au(page, "onClick", ZkClient.uuid(editing, "zul.wgt.Button", "label:'Save'"), CLICK);
		assertTrue(saved, saved.contains("saved changed@example.org"));
		String deleted = browser.au(page, "onClick", ZkClient.uuid(saved, "zul.wgt.Button", "label:'Delete'"), CLICK);
		// The row is found in the first page body by the marker label:'Edit'; the delete answer
		// must remove exactly that uuid.
		assertTrue(deleted, deleted.contains("[\"rm\",[\"" + ZkClient.uuid(page.body, "zul.grid.Row", "label:'Edit'") + "\"]]"));
		// the binding region submits its bean
		browser.au(page, "onChange", ZkClient.uuid(page.body, "zul.inp.Textbox", "value:'Example'"), "{\"value\":\"Renamed\"}");
		answer = browser.au(page, "onClick", ZkClient.uuid(page.body, "zul.wgt.Button", "label:'Submit'"), CLICK);
		assertTrue(answer, answer.contains("submitted Renamed 0 0 2 * * *"));
		// the menu items: plain, then confirmed after a cancelled confirmation
		answer = browser.au(page, "onClick", ZkClient.uuid(page.body, "zul.menu.Menuitem", "label:'Plain item'"), CLICK);
		assertTrue(answer, answer.contains("menu plain"));
		String confirmed = ZkClient.uuid(page.body, "zul.menu.Menuitem", "label:'Confirmed item'");
		// Each click on the confirmed item answers with a confirmation dialog, whose Cancel or OK
		// button is found in that answer; only OK runs the item.
		answer = browser.au(page, "onClick", ZkClient.uuid(browser.au(page, "onClick", confirmed, CLICK), "zul.wgt.Button", "label:'Cancel'"), CLICK);
		assertTrue(answer, !answer.contains("menu confirmed"));
		answer = browser.au(page, "onClick", ZkClient.uuid(browser.au(page, "onClick", confirmed, CLICK), "zul.wgt.Button", "label:'OK'"), CLICK);
		assertTrue(answer, answer.contains("menu confirmed"));
		// the mediator named by id is found outside the button's ID space
		answer = browser.au(page, "onClick", ZkClient.uuid(page.body, "zul.wgt.Button", "label:'To the outer window'"), CLICK);
		assertTrue(answer, answer.contains("the outer window handled onOuter"));
		// the view model shows the argument it was created with
		assertTrue(page.body.contains("Hello from the argument"));
	}

	@Test
	public void twoUsersEditTheirOwnGroupForms() throws Exception {
		ZkClient first = new ZkClient(base);
		first.signIn("admin", "admin", false);
		// Two separate clients on the same account: the first selects Notices, the second Chains.
		ZkClient.Page firstPage = first.get("/process");
		String notices = first.au(firstPage, "onClick", ZkClient.uuid(firstPage.body, "zul.sel.Treeitem", "value:'Notices'"), CLICK);
		ZkClient second = new ZkClient(base);
		second.signIn("admin", "admin", false);
		ZkClient.Page secondPage = second.get("/process");
		second.au(secondPage, "onClick", ZkClient.uuid(secondPage.body, "zul.sel.Treeitem", "value:'Chains'"), CLICK);

		first.au(firstPage, "onChange", ZkClient.uuid(notices, "zul.inp.Textbox", "id:'groupDescription'"), "{\"value\":\"Notice mails\"}");
		first.au(firstPage, "onClick", ZkClient.uuid(notices, "zul.wgt.Button", "id:'saveButton'"), CLICK);
		// Saving in the first session changes only Notices; the Chains description the second
		// session showed stays as populated.
		assertEquals("Notice mails", group("Notices", null).getDescription());
		assertEquals("Processes that run other processes", group("Chains", null).getDescription());
	}

	@Test
	public void aNewGroupIsSavedWithoutThePermissionsAndProcessesDeletedInItsPopup() throws Exception {
		ZkClient browser = new ZkClient(base);
		browser.signIn("admin", "admin", false);
		ZkClient.Page page = browser.get("/process");
		browser.au(page, "onClick", ZkClient.uuid(page.body, "zul.sel.Treeitem", "value:'Chains'"), CLICK);
		String popup = browser.au(page, "onClick", ZkClient.uuid(page.body, "zul.wgt.Toolbarbutton", "id:'newGroupButton'"), CLICK);
		// A permission row and a process row are each added and deleted again before submit, so
		// the saved group must have neither.
		String permission = browser.au(page, "onClick", ZkClient.uuid(popup, "zul.wgt.Button", "id:'addpermissionButton'"), CLICK);
		browser.au(page, "onClick", ZkClient.uuid(permission, "zul.wgt.Button", "label:'Delete'"), CLICK);
		String process = browser.au(page, "onClick", ZkClient.uuid(popup, "zul.wgt.Button", "id:'addProcessButton'"), CLICK);
		browser.au(page, "onClick", ZkClient.uuid(process, "zul.wgt.Button", "label:'Delete'"), CLICK);
		browser.au(page, "onChange", ZkClient.uuid(popup, "zul.inp.Textbox", "id:'groupName'"), "{\"value\":\"Weekly\"}");
		browser.au(page, "onClick", ZkClient.uuid(popup, "zul.wgt.Button", "id:'submitGroup'"), CLICK);
		Group weekly = group("Weekly", group("Chains", null));
		assertTrue(weekly.getPermissions().isEmpty() && weekly.getProcesses().isEmpty());
	}

	/** The group of that name under the parent, or under the root. */
	private static Group group(String name, Group parent) {
		GroupService groups = bean(GroupService.class);
		// A null parent means the root; a missing name fails the test with AssertionError instead
		// of returning null.
		for (Group group : groups.findByParent(parent == null ? groups.getRoot() : parent)) {
			if (group.getName().equals(name)) {
				return group;
			}
		}
		throw new AssertionError("no group " + name);
	}

	private static <T> T bean(Class<T> type) {
		// Reads the root Spring context the webapp's servlet context holds, so tests see the same
		// services and database as the running application.
		return WebApplicationContextUtils.getWebApplicationContext(webapp.getServletContext()).getBean(type);
	}

	@Test
	public void aFailingRequestShowsTheErrorPage() throws Exception {
		ZkClient browser = new ZkClient(base);
		browser.signIn("user", "user", false);
		// An unknown path answers 404 with the application's error page, which offers a report
		// button.
		ZkClient.Page error = browser.get("/nothing/here");
		assertEquals(404, error.status);
		assertTrue(error.has("errorWindow") && error.has("prepareReportButton"));
	}
}
