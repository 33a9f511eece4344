package com.lordetia.corp.projects.optimus.composers;

import com.lordetia.corp.libs.springzk.spring.ZKViewModel;

import lombok.Getter;

/**
 * The view model of the component library's example page (components.zul): the greeting is the
 * argument the page creates its block with, set by ZKViewModel.
 */
public class ComponentsViewModel extends ZKViewModel {

	/**
	 * Only a getter is generated, so the page can read the greeting but cannot write it back.
	 */
	private @Getter String greeting;
}
