/*
 * Implemented by repositories that RepositoryFactoryBean then supplies with a separate delegate
 * repository instance.
 */
package com.lordetia.corp.libs.jpa.factory;

import java.io.Serializable;

import org.springframework.data.repository.Repository;

public interface RepositoryAware<R extends Repository<E, ID>, E, ID extends Serializable>
{
	public void setDelegate (R delegate);
}
