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
 * &#064;UnproxiedDesktopScoped
 * public class MyComposer {
 * 		// ...
 * }
 * </code><br>
 * 
 * It creates an instance of the class MyComposer for the entire desktop, until it ends.<br>
 * It is very useful for create a composer for every window in a desktop.<br>
 * 
 **/

@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Component
@Scope(value = "desktop", proxyMode = ScopedProxyMode.DEFAULT)
public @interface UnproxiedDesktopScoped {

}
