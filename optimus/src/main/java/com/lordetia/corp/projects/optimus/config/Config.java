/*
 * Loads three classpath property files, read as UTF-8, into one Properties bean. It also registers
 * a placeholder configurer over those same properties, so ${...} values in bean definitions
 * resolve from them.
 */
package com.lordetia.corp.projects.optimus.config;

import java.util.Properties;

import org.springframework.beans.factory.config.PropertiesFactoryBean;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

/**
 * Configuracion centralizada, para el resto de las configuraciones usar la clase
 * DAO o Service.
 */
@Configuration
public class Config {
    private static final String ENCODING = "UTF-8";
    
    @Bean
    public PropertiesFactoryBean properties() {
        PropertiesFactoryBean bean = new PropertiesFactoryBean();
        bean.setFileEncoding(ENCODING);
        // The files load in this order, so when a key appears in more than one file the later
        // file's value wins. By default each file must exist.
        bean.setLocations(new Resource[] {
                        new ClassPathResource("optimus.properties"),
                        new ClassPathResource("app.properties"),
                        new ClassPathResource("mail.properties"),
        });
        return bean;
    }
    
    @Bean
    public PropertyPlaceholderConfigurer propertyPlaceholderConfigurer(Properties properties) {
        PropertyPlaceholderConfigurer bean = new PropertyPlaceholderConfigurer();
        bean.setProperties(properties);
        // Placeholders with no matching key stay as written instead of stopping startup.
        bean.setIgnoreUnresolvablePlaceholders(true);
        return bean;
    }
}
