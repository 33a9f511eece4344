/*
 * Configures JPA from the shared properties bean. It reads by key the database type, URL, user and
 * password for the connection, along with the DDL generation mode. Entities are taken from
 * ProcessDefinition's package and repositories from ProcessRepositoryImpl's package. It imports
 * Config so those properties exist, and it enables annotation-driven transactions.
 */
package com.lordetia.corp.projects.optimus.config;

import com.lordetia.corp.libs.jpa.JpaConfig;
import com.lordetia.corp.libs.jpa.eclipselink.DdlGeneration;
import com.lordetia.corp.projects.optimus.entities.ProcessDefinition;
import com.lordetia.corp.projects.optimus.repositories.impl.ProcessRepositoryImpl;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.annotation.Resource;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.orm.jpa.vendor.Database;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@Import({ Config.class })
@EnableTransactionManagement
public class DaoConfig extends JpaConfig implements InitializingBean, ApplicationContextAware {
	
    @Resource
    private Properties properties;
    
    @Override
    public void configure() {
		// Las propiedades se obtienen directamente del contexto
        properties = getApplicationContext().getBean("properties", Properties.class);
		// Database.valueOf needs the exact constant name in datasource.db. An unknown name throws
		// and stops configuration, and so does a missing key, since p then returns null.
		setConnection(Database.valueOf(p("datasource.db")), p("datasource.url"), p("datasource.username"),
				p("datasource.password"));
		// The same rule applies here: eclipselink.ddl-generation must hold an exact DdlGeneration
		// constant name.
		setDdlGeneration(DdlGeneration.valueOf(p("eclipselink.ddl-generation")));
		setSessionCustomizer(null);
	}
	
	// Returns null when the key is absent from all loaded files.
	private String p(String key) {
		return properties.getProperty(key);
	}
	
	@Override
	public List<Package> getEntityPackages() {
		return Arrays.asList(ProcessDefinition.class.getPackage());
	}
	
	@Override
	public List<Package> getRepositoryPackages() {
        return Arrays.asList(ProcessRepositoryImpl.class.getPackage());
	}
	
}
