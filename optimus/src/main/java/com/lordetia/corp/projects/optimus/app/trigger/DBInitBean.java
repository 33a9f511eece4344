package com.lordetia.corp.projects.optimus.app.trigger;

import com.lordetia.corp.projects.optimus.services.PopulatorService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * Inside this bean, we populate the database when DDL generation is enabled
 * and the database is not populated yet.
 * 
 */
@Component
public class DBInitBean implements ApplicationListener<ContextRefreshedEvent> {
	@Autowired
	private PopulatorService populatorService;

	@Value("${eclipselink.ddl-generation}")
	private String ddlGeneration;

	@Override
	@Transactional
	public void onApplicationEvent(ContextRefreshedEvent event) {
		// Population runs only when DDL generation is on and the database is still empty; a value
		// of "none" in any letter case skips it.
		if (!ddlGeneration.equalsIgnoreCase("none") && !populatorService.isPopulated()) {
			populatorService.populate();
		}
	}
}
