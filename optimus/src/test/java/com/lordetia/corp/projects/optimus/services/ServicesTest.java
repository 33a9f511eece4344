/*
 * Runs the services in one Spring context built from ServiceConfig, MetaInfoConfig and DBInitBean,
 * and checks them against what the populator leaves: the Chains and Notices groups, the nightly
 * chain, the dailyReport mail and a scheduled task. A SmtpStandIn on port 3026 runs for the whole
 * class and receives what the mail processor sends. The tests share the context and its database,
 * so rows one test saves are visible to the next. @DirtiesContext closes the context after the
 * class.
 */
package com.lordetia.corp.projects.optimus.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lordetia.corp.libs.common.domain.Filter;
import com.lordetia.corp.libs.common.domain.Filter.Condition;
import com.lordetia.corp.libs.common.domain.Page;
import com.lordetia.corp.libs.common.domain.Pageable;
import com.lordetia.corp.libs.godointegration.metainfo.MetaInfoConfig;
import com.lordetia.corp.projects.optimus.app.trigger.DBInitBean;
import com.lordetia.corp.projects.optimus.config.ServiceConfig;
import com.lordetia.corp.projects.optimus.entities.Execution;
import com.lordetia.corp.projects.optimus.entities.Group;
import com.lordetia.corp.projects.optimus.entities.Parameter;
import com.lordetia.corp.projects.optimus.entities.ProcessDefinition;
import com.lordetia.corp.projects.optimus.entities.ScheduledTask;
import com.lordetia.corp.projects.optimus.enums.ExecutionResult;
import com.lordetia.corp.projects.optimus.services.processor.ProcessorExecutor;
import com.lordetia.corp.stubs.SmtpStandIn;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The application's services on H2, called as the composers call them, on the data that the
 * populator leaves.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = { ServiceConfig.class, MetaInfoConfig.class, DBInitBean.class })
@DirtiesContext
public class ServicesTest {

	private static SmtpStandIn smtp;

	@Autowired private GroupService groupService;
	@Autowired private ProcessService processService;
	@Autowired private ExecutionService executionService;
	@Autowired private TaskService taskService;
	@Autowired private PopulatorService populatorService;
	@Autowired private ProcessorExecutor processorExecutor;
	@Autowired private ApplicationContext context;

	@BeforeClass
	public static void startSmtp() {
		smtp = new SmtpStandIn(3026).start();
	}

	@AfterClass
	public static void stopSmtp() {
		smtp.stop();
	}

	// Sorts the names so the comparison doesn't depend on findByParent's order; the populated root
	// gives [Chains, Notices].
	private static List<String> names(List<Group> groups) {
		String[] names = new String[groups.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = groups.get(i).getName();
		}
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	@Test
	public void groupTreeAndPopulationThatRunsOnce() {
		Group root = groupService.getRoot();
		assertEquals(Arrays.asList("Chains", "Notices"), names(groupService.findByParent(root)));
		assertTrue(populatorService.isPopulated());
		// Publishes the refresh event a second time; the root keeping two children shows the
		// population did not add its groups again.
		context.publishEvent(new ContextRefreshedEvent(context));
		assertEquals(2, groupService.findByParent(groupService.getRoot()).size());
	}

	@Test
	public void savesADefinitionWithParametersAndDeletesByFlag() {
		ProcessDefinition definition = new ProcessDefinition("weekly", "mailProcessor", "Weekly mail", true);
		definition.getParameters().add(new Parameter("to", "a@example.org", false));
		definition.getParameters().add(new Parameter("subject", "Weekly", false));
		processService.save(definition);
		ProcessDefinition stored = processService.findByName("weekly");
		assertEquals(2, stored.getParameters().size());
		// Saving the definition also set each parameter's link back to it.
		assertEquals(stored, stored.getParameters().get(0).getProcessDefinition());
		assertEquals(1, processService.suggest("WEEK").size());

		processService.delete(stored);
		// Deleting only flags the row: findOne still returns it, while suggest, which matched
		// 'WEEK' to 'weekly' regardless of case, no longer offers it.
		assertTrue(processService.findOne(stored.getId()).isDeleted());
		assertTrue(processService.suggest("week").isEmpty());

		Group root = groupService.getRoot();
		Group old = groupService.save(new Group("Old", "to remove", true, root));
		// Root holds Chains, Notices and Old; once Old is flagged deleted, findByParent leaves it
		// out and the count is two again.
		assertEquals(3, groupService.findByParent(root).size());
		groupService.delete(old);
		assertTrue(groupService.findOne(old.getId()).isDeleted());
		assertEquals(2, groupService.findByParent(root).size());
	}

	@Test
	public void executionsOfTheRelationChainAndOfAFailingProcessor() throws Exception {
		// Counts the mails already received, as other tests may have sent some; nightly must add
		// exactly one.
		int mails = smtp.getReceivedMessages().length;
		processorExecutor.execute("nightly");
		assertEquals(mails + 1, smtp.getReceivedMessages().length);
		assertEquals("Daily report", smtp.getReceivedMessages()[mails].getSubject());

		// the relation processor recorded the run of the definition it names
		ProcessDefinition daily = processService.findByName("dailyReport");
		List<Execution> executions = executionService.findByProcessDefinition(daily);
		assertEquals(ExecutionResult.OK, executions.get(0).getExecutionResult());
		Group notices = groupService.findByParent(groupService.getRoot()).get(0);
		// The root's two children may come in either order, so the second is taken when the first
		// is not Notices.
		notices = "Notices".equals(notices.getName()) ? notices : groupService.findByParent(groupService.getRoot()).get(1);
		assertEquals(executions.size(), executionService.findByGroup(notices).size());

		ProcessDefinition broken = new ProcessDefinition("broken", "relationProcessor", "Runs a missing process", true);
		broken.getParameters().add(new Parameter("process", "dailyReport", true));
		// This name matches no stored definition; dailyReport, listed first, runs and is recorded
		// before the chain reaches it.
		broken.getParameters().add(new Parameter("process", "missing", true));
		processService.save(broken);
		try {
			processorExecutor.execute("broken");
			// An AssertionError is not a NullPointerException, so if execute returns normally it
			// passes the catch and fails the test.
			throw new AssertionError("a missing process ran");
		} catch (NullPointerException expected) {
		}
		// Exactly one more dailyReport execution, from the chain's first relation.
		assertEquals(executions.size() + 1, executionService.findByProcessDefinition(daily).size());
	}

	@Test
	public void aFailedRunIsStoredWithItsException() throws Exception {
		ProcessDefinition badMail = new ProcessDefinition("badMail", "mailProcessor", "Mail without address", true);
		badMail.getParameters().add(new Parameter("to", "not an address", false));
		badMail.getParameters().add(new Parameter("subject", "x", false));
		badMail.getParameters().add(new Parameter("text", "x", false));
		processService.save(badMail);
		ProcessDefinition chain = new ProcessDefinition("badChain", "relationProcessor", "Runs the bad mail", true);
		chain.getParameters().add(new Parameter("process", "badMail", true));
		processService.save(chain);
		try {
			processorExecutor.execute("badChain");
			// AssertionError is an Error, not an Exception, so it escapes the catch below if
			// badChain runs without failing.
			throw new AssertionError("the bad mail was sent");
		} catch (Exception expected) {
		}
		// The relation processor recorded badMail's run as KO before rethrowing; the stored
		// exception keeps its stack trace and links back to its execution.
		Execution failed = executionService.findByProcessDefinition(processService.findByName("badMail")).get(0);
		assertEquals(ExecutionResult.KO, failed.getExecutionResult());
		assertNotNull(failed.getExecutionException().getStackTrace());
		assertEquals(failed, failed.getExecutionException().getExecution());
	}

	@Test
	public void aTaskRunsOnItsCronAndRecordsItsExecutions() throws Exception {
		// Six fields with seconds first, so the task is due every second.
		ScheduledTask task = new ScheduledTask("Every second", "* * * * * *");
		task.getProcessDefinitions().add(processService.findByName("dailyReport"));
		task = taskService.save(task);
		// Polls every 200 ms for up to 10 seconds until lastExecution is set; the loop also ends
		// at the deadline, leaving the assertions to fail.
		long deadline = System.currentTimeMillis() + 10000;
		while (taskService.get(task.getId()).getLastExecution() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(200);
		}
		assertNotNull(taskService.get(task.getId()).getNextExecution());
		Execution execution = executionService.findByProcessDefinition(processService.findByName("dailyReport")).get(0);
		// A scheduled run records its task; runs started by a relation record none.
		assertEquals(task, execution.getScheduledTask());
		assertEquals(ExecutionResult.OK, execution.getExecutionResult());

		// deleting the task keeps its executions and its processes
		taskService.delete(task);
		assertEquals(null, executionService.findByProcessDefinition(processService.findByName("dailyReport")).get(0).getScheduledTask());
	}

	@Test
	public void tasksAreFoundWithFiltersAndPages() {
		taskService.save(new ScheduledTask("Weekly cleanup", "0 0 3 * * SUN"));
		Page<ScheduledTask> page = taskService.find(Collections.singletonList(new Filter("name", "NIGHT", Condition.STARTS_WITH)),
				new Pageable(0, 10));
		assertEquals(1, page.getTotalElements());
		assertEquals(1, page.getContent().get(0).getProcessDefinitions().size());
		// No filters: two tasks, the populated one and Weekly cleanup; page 1 of size 1 below
		// therefore holds the second.
		assertEquals(2, taskService.find(Collections.<Filter>emptyList(), new Pageable(0, 10)).getTotalElements());
		assertFalse(taskService.find(Collections.<Filter>emptyList(), new Pageable(1, 1)).getContent().isEmpty());
	}
}
