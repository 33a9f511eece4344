/*
 * Builds the message sources. Spring injects every HierarchicalMessageSource bean, including the
 * spring-zk bundle defined here, as an array into one MergedMessageSource. That merged source
 * becomes the messageSource bean, is handed statically to ELUtil, and is wrapped by the msg bean
 * in a ProxyMessageSourceBean.
 */
package com.lordetia.corp.libs.godoweb.config;

import com.lordetia.corp.libs.spring.i18n.ProxyMessageSourceBean;
import com.lordetia.corp.libs.springzk.MergedMessageSource;
import com.lordetia.corp.libs.springzk.util.ELUtil;

import org.springframework.context.HierarchicalMessageSource;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;

@Configuration
public class MessageSourceConfig {

    @Bean
    public MessageSource messageSource(HierarchicalMessageSource[] messageSources) {
        MergedMessageSource bean = new MergedMessageSource();
        bean.setMessageSources(messageSources);
        ELUtil.setMessageSource(bean);
        return bean;
    }
    
    @Bean
    public ReloadableResourceBundleMessageSource springZkMessageSource(){
        ReloadableResourceBundleMessageSource bean = new ReloadableResourceBundleMessageSource();
        // Looks up spring-zk.properties on the classpath, plus locale variants such as
        // spring-zk_es.properties.
        bean.setBasename("classpath:spring-zk");
        bean.setDefaultEncoding("UTF-8");
        // Messages without arguments still go through MessageFormat, so a doubled quote '' is
        // printed as a single quote in every message.
        bean.setAlwaysUseMessageFormat(true);
        return bean;        
    }
    
    @Bean
    public ProxyMessageSourceBean msg(MessageSource messageSource){
        ProxyMessageSourceBean bean = new ProxyMessageSourceBean();
        // Receives the merged messageSource bean, so lookups through msg see all bundles at once.
        bean.setMessageSource(messageSource);
        return bean;
    }
}
