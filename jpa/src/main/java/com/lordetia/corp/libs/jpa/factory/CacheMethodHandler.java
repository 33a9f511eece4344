/*
 * Forwards each call made on a javassist proxy to the target object's public method with the same
 * name and parameter types. The resolved method is cached per proxy method, so the reflective
 * lookup happens once per method.
 */
package com.lordetia.corp.libs.jpa.factory;

import java.beans.ConstructorProperties;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javassist.util.proxy.MethodHandler;

public class CacheMethodHandler implements MethodHandler
{

	private final Object target;
	private final Map<Method, Method> methodCache = Collections.synchronizedMap (new HashMap<Method, Method> ());

	@Override
	public Object invoke (final Object self, final Method thisMethod, final Method proceed, final Object[] args) throws Throwable
	{
		Method targetMethod = this.methodCache.get (thisMethod);
		if (targetMethod == null)
		{
			// getMethod finds only public methods, inherited ones included. If the target has none
			// with this signature, NoSuchMethodException reaches the caller.
			targetMethod = this.target.getClass ().getMethod (thisMethod.getName (), thisMethod.getParameterTypes ());
			this.methodCache.put (thisMethod, targetMethod);
		}
		try
		{
			return targetMethod.invoke (this.target, args);
		}
		catch (final InvocationTargetException e)
		{
			// Unwraps the reflection wrapper so callers see the target's own exception.
			throw e.getCause ();
		}
	}

	@ConstructorProperties ("target")
	public CacheMethodHandler (final Object target)
	{
		this.target = target;
	}

}
