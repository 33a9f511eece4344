/*
 * Wires the service layer. It imports the persistence and web-service configuration and registers
 * the components found in ProcessService's package and its subpackages.
 */
package com.lordetia.corp.projects.optimus.config;

import com.lordetia.corp.libs.ws.config.WsConfig;
import com.lordetia.corp.projects.optimus.services.ProcessService;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ DaoConfig.class, WsConfig.class })
@ComponentScan(basePackageClasses = { ProcessService.class })
public class ServiceConfig {

}
