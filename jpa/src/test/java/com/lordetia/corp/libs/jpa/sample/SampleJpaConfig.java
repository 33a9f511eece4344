/*
 * Spring configuration of the test JPA setup: an in-memory H2 database that stays open until the
 * JVM exits, tables dropped and created again at start, the profiler on, and entity and repository
 * scanning limited to the sample packages.
 */
package com.lordetia.corp.libs.jpa.sample;

import com.lordetia.corp.libs.jpa.JpaConfig;
import com.lordetia.corp.libs.jpa.eclipselink.DdlGeneration;
import com.lordetia.corp.libs.jpa.sample.repositories.impl.ItemRepositoryImpl;

import java.util.Arrays;
import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.orm.jpa.vendor.Database;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement
public class SampleJpaConfig extends JpaConfig {

	@Override
	public void configure() {
		setConnection(Database.H2, "jdbc:h2:mem:jpa;DB_CLOSE_DELAY=-1", "sa", "");
		setDdlGeneration(DdlGeneration.DROP_AND_CREATE);
		// JpaConfigTest reads statement counts and SQL dumps from QueryStatsProfiler.
		setProfiler(true);
	}

	@Override
	public List<Package> getEntityPackages() {
		return Arrays.asList(Group.class.getPackage());
	}

	@Override
	public List<Package> getRepositoryPackages() {
		return Arrays.asList(ItemRepositoryImpl.class.getPackage());
	}
}
