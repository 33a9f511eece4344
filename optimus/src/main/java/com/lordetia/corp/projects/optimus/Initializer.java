package com.lordetia.corp.projects.optimus;

import com.lordetia.corp.libs.godointegration.metainfo.MetaInfoConfig;

import lombok.SneakyThrows;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

/**
 * Spring Init class. This class is used to set the active profile and then scan
 * the package of this class.
 * 
 */
public class Initializer implements ApplicationContextInitializer<AnnotationConfigWebApplicationContext> {
	@Override
	@SneakyThrows
	public void initialize(AnnotationConfigWebApplicationContext applicationContext) {
		// The active profile must be set before scanning, so profile-restricted beans found by
		// the scan are filtered against the right profile.
		applicationContext.getEnvironment().setActiveProfiles(new String[] { MetaInfoConfig.getActiveProfile() });
		applicationContext.scan(Initializer.class.getPackage().getName());
	}
}
