package com.lordetia.corp.libs.springzk.scope;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

/**
 * Usage: <code>
 * &#064;ZKComposer
 * &#064;ExecutionScoped
 * public class MyComposer {
 * 		// ...
 * }
 * </code><br>
 * 
 * It creates an instance of the class MyComposer for each execution.<br>
 * It is very useful for create a composer for every execution.<br>
 * If you're using session or desktop scope with multiple tabs, the incorrect values can be shared between the tabs.<br>
 * Using this Composer, you are sure that you have only the values calculated or defined in the respective Composer Execution<br>
 * 
 **/

@Target({ ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Component
@Scope(value = "execution", proxyMode = ScopedProxyMode.TARGET_CLASS)
public @interface ExecutionScoped {

}
