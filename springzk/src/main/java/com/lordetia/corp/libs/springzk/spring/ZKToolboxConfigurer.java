package com.lordetia.corp.libs.springzk.spring;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Loads a separate Spring ApplicationContext from the given config location
 * and resolves beans from it by name.
 */
public class ZKToolboxConfigurer {

	private ApplicationContext applicationContext;
	
	public ZKToolboxConfigurer(String configLocation) {
	
		if (configLocation.startsWith("classpath:")) {
		    applicationContext = new ClassPathXmlApplicationContext(configLocation.replace("classpath:", ""));
		} else {
		    applicationContext = new FileSystemXmlApplicationContext(configLocation);
		}
	}

	
	/**
	 * Returns null for any lookup failure, letting the resolver fall through to execution
	 * arguments.
	 */
	public Object resolveVariable(String name) {
	
		try {
			return applicationContext.getBean(name);
		} catch(Exception e) {
			return null;
		}
	
	}
}
