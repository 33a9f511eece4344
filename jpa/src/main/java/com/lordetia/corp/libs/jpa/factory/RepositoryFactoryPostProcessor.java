/*
 * Before any bean is created, registers one RepositoryFactoryBean definition for each class in the
 * configured list, so each listed repository type becomes a bean built by that factory. Each
 * definition gets the repository class, the factory class and the delegate class as constructor
 * arguments. Unless the setters change them, the last two are JpaRepositoryFactory and
 * QueryDslJpaRepository.
 */
package com.lordetia.corp.libs.jpa.factory;

import java.io.Serializable;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.ConstructorArgumentValues;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactory;
import org.springframework.data.jpa.repository.support.QueryDslJpaRepository;
import org.springframework.data.repository.Repository;

public class RepositoryFactoryPostProcessor implements BeanFactoryPostProcessor
{

	private List<Class<? extends Repository<?, ? extends Serializable>>> classes;

	private Class<? extends JpaRepositoryFactory> factoryClass = JpaRepositoryFactory.class;

	private Class<? extends Repository> delegateClass = QueryDslJpaRepository.class;

	@SuppressWarnings({
			"rawtypes",
			"unchecked" })
	@Override
	public void postProcessBeanFactory (final ConfigurableListableBeanFactory beanFactory) throws BeansException
	{
		// The cast requires the context's bean factory to be a DefaultListableBeanFactory, the
		// type used here to register new definitions.
		final DefaultListableBeanFactory listableFactory = (DefaultListableBeanFactory) beanFactory;

		for (final Class repositoryClass : classes)
		{
			final ConstructorArgumentValues args = new ConstructorArgumentValues ();
			// Added in the same order as RepositoryFactoryBean's constructor parameters.
			args.addGenericArgumentValue (repositoryClass);
			args.addGenericArgumentValue (factoryClass);
			args.addGenericArgumentValue (delegateClass);

			final RootBeanDefinition definition = new RootBeanDefinition (RepositoryFactoryBean.class);
			definition.setConstructorArgumentValues (args);

			// The bean name is the class's simple name, e.g. com.x.UserRepository registers as
			// "UserRepository".
			listableFactory.registerBeanDefinition (repositoryClass.getSimpleName (), definition);
		}
	}

	public void setClasses (final List<Class<? extends Repository<?, ? extends Serializable>>> classes)
	{
		this.classes = classes;
	}

	public void setFactoryClass (final Class<? extends JpaRepositoryFactory> factoryClass)
	{
		this.factoryClass = factoryClass;
	}
	
	public void setDelegateClass (final Class<? extends Repository> delegateClass)
	{
		this.delegateClass = delegateClass;
	}

}
