/*
 * Translates paging and sorting values between the library's own Pageable, Page and Sort types and
 * Spring Data's, in both directions for sorts. Each method returns null for null input, and sort
 * orders keep their sequence when converted.
 */
package com.lordetia.corp.libs.jpa.domain;

import com.lordetia.corp.libs.common.domain.Direction;
import com.lordetia.corp.libs.common.domain.Order;
import com.lordetia.corp.libs.common.domain.Page;
import com.lordetia.corp.libs.common.domain.Sort;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;

public final class SpringDataConverter
{

	/**
	 * Builds a Spring PageRequest from the page number, the page size and the sort. The sort goes
	 * through the overload that takes the library Sort, and a null sort stays null.
	 */
	public static final Pageable convertPageable (final com.lordetia.corp.libs.common.domain.Pageable pageable)
	{
		if (pageable == null)
		{
			return null;
		}

		return new PageRequest (pageable.getPageNumber (), pageable.getPageSize (),
				convertSort (pageable.getSort ()));
	}

	public static final <T> Page<T> convertPage (final org.springframework.data.domain.Page<T> springPage)
	{
		if (springPage == null)
		{
			return null;
		}

		// The Spring page is handed as is to SpringDataPageProxy.
		return new SpringDataPageProxy<T> (springPage);
	}

	public static final Sort convertSort (final org.springframework.data.domain.Sort springSort)
	{
		if (springSort == null)
		{
			return null;
		}

		final Iterator<org.springframework.data.domain.Sort.Order> iterator = springSort.iterator ();
		final List<Order> orderList = new ArrayList<> ();
		while (iterator.hasNext ())
		{
			final org.springframework.data.domain.Sort.Order springOrder = iterator.next ();
			final Order order;
			// Only ASC maps to ASC; every other Spring direction becomes DESC.
			if (springOrder.getDirection () == org.springframework.data.domain.Sort.Direction.ASC)
			{
				order = new Order (Direction.ASC, springOrder.getProperty ());
			}
			else
			{
				order = new Order (Direction.DESC, springOrder.getProperty ());
			}
			orderList.add (order);
		}
		return new Sort (orderList);
	}

	public static final org.springframework.data.domain.Sort convertSort (final Sort sort)
	{
		if (sort == null)
		{
			return null;
		}

		final List<org.springframework.data.domain.Sort.Order> orderList = new ArrayList<> ();
		final Iterator<Order> iterator = sort.iterator ();
		while (iterator.hasNext ())
		{
			final Order order = iterator.next ();
			final org.springframework.data.domain.Sort.Order springOrder;
			// As in the reverse conversion, anything other than ASC, a null direction included,
			// becomes DESC. A property "name" with ASC becomes Spring's Order(ASC, "name").
			if (order.getDirection () == Direction.ASC)
			{
				springOrder = new org.springframework.data.domain.Sort.Order (org.springframework.data.domain.Sort.Direction.ASC,
						order.getProperty ());
			}
			else
			{
				springOrder = new org.springframework.data.domain.Sort.Order (org.springframework.data.domain.Sort.Direction.DESC,
						order.getProperty ());
			}
			orderList.add (springOrder);
		}
		return new org.springframework.data.domain.Sort (orderList);
	}
}
