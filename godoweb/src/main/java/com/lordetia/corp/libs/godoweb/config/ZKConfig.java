/*
 * Configures the ZK web layer. It scans the listed packages for components, imports XML settings,
 * and resolves view names against two prefixes and the .zul and .zhtml suffixes. It also sets the
 * default locale from app.defaultLocale, maps the admin paths to views, and sends unhandled
 * exceptions to an error view.
 */
package com.lordetia.corp.libs.godoweb.config;

import com.lordetia.corp.libs.springzk.spring.ExposingModelInternalResourceView;
import com.lordetia.corp.libs.springzk.spring.ZkResourceViewResolver;
import com.lordetia.corp.libs.springzk.spring.i18n.ZKLocaleResolver;

import java.util.Arrays;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;
import org.springframework.web.servlet.ViewResolver;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;
import org.springframework.web.servlet.handler.SimpleMappingExceptionResolver;

@Configuration
@ComponentScan(
        basePackages =  {
                "org.zkoss.spring.beans.zkcomponents",
                "com.lordetia.corp.libs.godoweb.base",
                "com.lordetia.corp.libs.springzk.spring",
                "com.lordetia.corp.libs.springzk.events.adapters",
                "com.lordetia.corp.libs.zkcomponents.events.adapters"
        }
)
@ImportResource("classpath:spring-zk-zk.xml")
public class ZKConfig extends WebMvcConfigurerAdapter {

    @Bean
    public ViewResolver zkResourceViewResolver() {
        ZkResourceViewResolver bean = new ZkResourceViewResolver();
        // Order 0 puts this resolver ahead of any resolver with a higher order value.
        bean.setOrder(0);
        bean.setCache(true);
        // Views are rendered with ExposingModelInternalResourceView, so model attributes such as
        // url from AdminController reach the page.
        bean.setViewClass(ExposingModelInternalResourceView.class);
        bean.setSuffixes(Arrays.asList(".zul", ".zhtml"));
        // The first prefix points into classpath web resources, the second into the application's
        // WEB-INF views.
        bean.setPrefixes(Arrays.asList("~./base/zul/", "/WEB-INF/views/"));
        return bean;
    }

    @Bean
    public ZKLocaleResolver localeResolver(@Value("${app.defaultLocale}") String defaultLocale) {
        ZKLocaleResolver bean = new ZKLocaleResolver();
        // The property is taken as a language code: es gives the Spanish locale. A value like
        // es_ES is not split into language and country; it becomes one lower-cased language
        // string.
        bean.setDefaultLocale(new Locale(defaultLocale));
        return bean;
    }

    @Override
    public void addViewControllers(ViewControllerRegistry registry) {
        // Maps /admin to admin/info, the same view AdminController returns. The next two paths get
        // view names derived from their paths, such as admin/logs.
        registry.addViewController("/admin").setViewName("admin/info");
        registry.addViewController("/admin/logs");
        registry.addViewController("/admin/monitoring");
    }

    @Bean
    public SimpleMappingExceptionResolver simpleMappingExceptionResolver() {
        SimpleMappingExceptionResolver bean = new SimpleMappingExceptionResolver();
        // Any exception not matched by a more specific mapping renders the view named error.
        bean.setDefaultErrorView("error");
        // Turns on warn-level logging of resolved exceptions under a logger named ERROR.
        bean.setWarnLogCategory("ERROR");
        return bean;
    }
}
