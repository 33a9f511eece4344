/*
 * Implemented by repositories that RepositoryFactoryBean then supplies with its EntityManager.
 */
package com.lordetia.corp.libs.jpa.factory;

import javax.persistence.EntityManager;

public interface EntityManagerAware
{
	public void setEntityManager (EntityManager entityManager);
}
