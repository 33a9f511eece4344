package com.lordetia.corp.libs.springzk.spring;

import java.util.Map;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zkplus.spring.SpringUtil;

/**
 * The Variable Resolver used by the ZKComposers. It resolves variables from Spring,
 * then from the ZKToolbox application context and finally from the arguments of
 * the current execution.
 */
public class DelegatingVariableResolver extends org.zkoss.zkplus.spring.DelegatingVariableResolver {
	
	private static final long serialVersionUID = -5069818237037588414L;
	private transient ZKToolboxConfigurer zkToolboxConfigurer;
	
	public DelegatingVariableResolver() {
		zkToolboxConfigurer = SpringUtil.getApplicationContext().getBean(ZKToolboxConfigurer.class);
	}
	
	@Override
	public Object resolveVariable(String name) {
		// Order matters: a Spring bean wins over a toolbox bean, which wins over an execution
		// argument of the same name.
		Object variable = super.resolveVariable(name);
		
		if (variable == null) {
			variable = zkToolboxConfigurer.resolveVariable(name);
		}
		
		if (variable == null){
		    // Needs a current execution; outside one this throws rather than returning null.
		    Map<?,?> pageArguments = Executions.getCurrent().getArg();
		    if (pageArguments != null){
		        variable = pageArguments.get(name);
		    }
		}
		
		return variable;
	}

}
