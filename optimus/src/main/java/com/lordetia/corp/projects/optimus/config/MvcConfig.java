package com.lordetia.corp.projects.optimus.config;

import com.lordetia.corp.libs.godointegration.metainfo.MetaInfoConfig;
import com.lordetia.corp.libs.godoweb.config.MessageSourceConfig;
import com.lordetia.corp.libs.godoweb.config.SecurityConfig;
import com.lordetia.corp.libs.godoweb.config.ZKConfig;
import com.lordetia.corp.libs.spring.web.interceptor.ElapsedTimeInterceptor;
import com.lordetia.corp.libs.springzk.spring.ZKToolboxConfigurer;

import java.util.Properties;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;
import org.springframework.web.servlet.i18n.LocaleChangeInterceptor;

@Configuration
@Import({ SecurityConfig.class, ZKConfig.class, MetaInfoConfig.class, MessageSourceConfig.class })
public class MvcConfig extends WebMvcConfigurerAdapter {

	private static final Logger log = LoggerFactory.getLogger(MvcConfig.class);
	private static final String ENCODING = "UTF-8";

	// Resolved by the field name to the properties bean.
	@Resource
	private Properties properties;

	@Bean
	public ReloadableResourceBundleMessageSource optimusMessageSource() {
		ReloadableResourceBundleMessageSource bean = new ReloadableResourceBundleMessageSource();
		// "classpath:optimus" resolves to optimus.properties and its locale variants found on the
		// classpath.
		bean.setBasename("classpath:optimus");
		bean.setDefaultEncoding(ENCODING);
		// Every message goes through MessageFormat, even one without arguments, so a literal
		// single quote in the bundle must be written as two.
		bean.setAlwaysUseMessageFormat(true);
		return bean;
	}

	@Bean
	public ZKToolboxConfigurer zkToolboxConfigurer() {
		return new ZKToolboxConfigurer("classpath:zkToolbox.xml");
	}

	@Override
    public void addInterceptors(InterceptorRegistry registry) {
            registry.addInterceptor(new ElapsedTimeInterceptor());
            // With no parameter name set, this switches the locale when a request carries the
            // "locale" parameter.
            registry.addInterceptor(new LocaleChangeInterceptor());
    }

	@Override
	public void addResourceHandlers(ResourceHandlerRegistry registry) {
		// The fallback is 0. A missing key makes parseInt receive null and throw, and so does
		// non-numeric text such as "1h". Both cases are caught and logged, and the period stays 0.
		int cache = 0;
		try {
			cache = Integer.parseInt(properties.getProperty("resources.cache"));
		} catch (Exception e) {
			log.warn("Property resources.cache not found. Setting cache to 0 seconds.");
		}
		// The period is in seconds, so resources.cache=3600 lets browsers keep files for an hour,
		// while 0 sends headers that prevent caching.
		registry.addResourceHandler("/resources/**").addResourceLocations("/resources/").setCachePeriod(cache);
		registry.addResourceHandler("/favicon.ico").addResourceLocations("/favicon.ico").setCachePeriod(cache);
	}
}
