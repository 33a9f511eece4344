/*
 * Builds one Spring Data repository bean from a type that may be an interface, a concrete class or
 * an abstract class. For an abstract class, it generates an interface of the abstract methods and
 * has Spring Data implement it. It then makes a javassist subclass whose abstract methods are
 * forwarded to that implementation through CacheMethodHandler. Afterwards, a bean implementing
 * RepositoryAware or EntityManagerAware receives a delegate repository or the injected
 * EntityManager.
 */
package com.lordetia.corp.libs.jpa.factory;

import com.lordetia.corp.libs.util.reflection.SmartInstantiator;

import java.beans.ConstructorProperties;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javassist.CtClass;
import javassist.util.proxy.MethodFilter;
import javassist.util.proxy.Proxy;
import javassist.util.proxy.ProxyFactory;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import lombok.SneakyThrows;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.core.GenericTypeResolver;
import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.JpaEntityInformationSupport;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactory;
import org.springframework.data.repository.Repository;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;
import org.springframework.data.repository.RepositoryDefinition;

public class RepositoryFactoryBean<R extends Repository<E, ID>, E, ID extends Serializable> implements FactoryBean<R>
{

	/**
	 * Only abstract methods reach the handler; concrete ones keep the class's own code.
	 */
	private final static MethodFilter HANDLE_ABSTRACT_FILTER = new MethodFilter ()
	{
		@Override
		public boolean isHandled (final Method m)
		{
			return Modifier.isAbstract (m.getModifiers ());
		}
	};

	/**
	 * Runs once when this class is loaded, before any getObject call builds a repository.
	 */
	static
	{
		disableDefaultMethodInterceptor ();
	}

	@PersistenceContext
	private EntityManager entityManager;

	private final Class<R> repositoryClass;

	private final Class<? extends JpaRepositoryFactory> factoryClass;

	private final Class<? extends Repository<?, ? extends Serializable>> delegateClass;

    private Class<E> entityClass;

    private Class<ID> idClass;

	@Override
	@SneakyThrows
	@SuppressWarnings("unchecked")
	public R getObject ()
	{
		// For a type declared as Repository<E, ID>, args[0] is the entity class and args[1] the id
		// class. They must be stored first, because getInstance and getRepositoryInterface read
		// them.
		final Class<?>[] args = GenericTypeResolver.resolveTypeArguments (repositoryClass, Repository.class);
        this.entityClass = (Class<E>) args[0];
        this.idClass = (Class<ID>) args[1];

		// Each call makes a new factory from factoryClass, with the EntityManager passed to
		// SmartInstantiator.
		final JpaRepositoryFactory factory = (JpaRepositoryFactory) SmartInstantiator.newInstance (factoryClass, entityManager);

		R bean = null;

		if (repositoryClass.isInterface ())
		{
			bean = factory.getRepository (repositoryClass, null);
		}
		else if (!Modifier.isAbstract (repositoryClass.getModifiers ()))
		{
			// A concrete class is instantiated directly, without going through Spring Data.
			bean = getInstance (repositoryClass);
		}
		else
		{
			final Class<?> iface = getRepositoryInterface ();

			final Object implementation = factory.getRepository (iface, null);

			final ProxyFactory proxyFactory = new ProxyFactory ();
			proxyFactory.setSuperclass (repositoryClass);
			proxyFactory.setInterfaces (new Class[] { iface });
			proxyFactory.setFilter (HANDLE_ABSTRACT_FILTER);

			final Class<?> newClass = proxyFactory.createClass ();
			// The handler is set right after creation, before any abstract method can be called on
			// the bean.
			bean = (R) getInstance (newClass);
			((Proxy) bean).setHandler (new CacheMethodHandler (implementation));
		}

		if (bean instanceof RepositoryAware)
		{
			// The delegate is a fresh instance of delegateClass, built from the same arguments
			// getInstance gives every class.
			final Repository<?,?> delegate = getInstance (delegateClass);

			final RepositoryAware<R, E, ID> repositoryAware = (RepositoryAware<R, E, ID>) bean;
			repositoryAware.setDelegate ((R) delegate);
		}

		if (bean instanceof EntityManagerAware)
		{
			final EntityManagerAware entityManagerAware = (EntityManagerAware) bean;
			entityManagerAware.setEntityManager (this.entityManager);
		}

		return bean;
	}

	@SneakyThrows
	protected Class<?> getRepositoryInterface ()
	{
		final CtClass ifaceCtClass = JavassistAssist.makeInterfaceFromAbstract (repositoryClass);

		final Map<String, Object> map = new HashMap<String, Object> ();
		// The generated interface does not extend Repository, so @RepositoryDefinition with these
		// types gives Spring Data its entity and id.
		map.put ("domainClass", entityClass);
		map.put ("idClass", idClass);
		JavassistAssist.addAnnotation (ifaceCtClass, RepositoryDefinition.class, map);

		return ifaceCtClass.toClass ();
	}

	@SneakyThrows
	protected <X> X getInstance (final Class<X> clss)
	{
		final JpaEntityInformation<E, ?> entityInformation = JpaEntityInformationSupport.getMetadata (entityClass, this.entityManager);
		// Every instance receives the entity class, the EntityManager and the entity metadata
		// looked up for that class.
		return SmartInstantiator.newInstance (clss, entityClass, entityManager, entityInformation);
	}

	/**
	 * Spring Data Commons 1.9 gives every repository, on Java 8 and later, an interceptor for
	 * interface default methods whose constructor needs a MethodHandles.Lookup constructor that Java
	 * 14 removed, so no repository could be built. The repositories here have no default methods:
	 * its IS_JAVA_8 switch is turned off.
	 */
	@SneakyThrows
	private static void disableDefaultMethodInterceptor ()
	{
		// Loading the class with initialization forced runs its static initializer first, so that
		// initializer cannot later overwrite the value written below.
		final Class<?> support = Class.forName (RepositoryFactorySupport.class.getName (), true, RepositoryFactorySupport.class.getClassLoader ());
		final Field isJava8 = support.getDeclaredField ("IS_JAVA_8");
		final Class<?> unsafeClass = Class.forName ("sun.misc.Unsafe");
		final Field theUnsafe = unsafeClass.getDeclaredField ("theUnsafe");
		theUnsafe.setAccessible (true);
		final Object unsafe = theUnsafe.get (null);
		// Field.set cannot change a static final field, so the boolean is written directly through
		// Unsafe, using the field's base object and offset.
		final Object base = unsafeClass.getMethod ("staticFieldBase", Field.class).invoke (unsafe, isJava8);
		final Object offset = unsafeClass.getMethod ("staticFieldOffset", Field.class).invoke (unsafe, isJava8);
		unsafeClass.getMethod ("putBoolean", Object.class, long.class, boolean.class).invoke (unsafe, base, offset, false);
	}

	@Override
	public Class<R> getObjectType ()
	{
		return repositoryClass;
	}

	@Override
	public boolean isSingleton ()
	{
		return true;
	}

	@ConstructorProperties ({ "repositoryClass", "factoryClass", "delegateClass" })
	public RepositoryFactoryBean (
			final Class<R> repositoryClass, 
			final Class<? extends JpaRepositoryFactory> factoryClass,
			final Class<? extends Repository<?, ? extends Serializable>> delegateClass)
	{
		this.repositoryClass = repositoryClass;
		this.factoryClass = factoryClass;
		this.delegateClass = delegateClass;
	}

}
