package com.lordetia.corp.libs.springzk.spring;

import org.zkoss.zk.ui.Component;

/**
 * This utility composer extends the ZK BindComposer and forwards
 * doBeforeComposeChildren and doAfterCompose to the ViewModel when it is a
 * ZKViewModel.
 */
public class BindComposer<T extends Component> extends org.zkoss.bind.BindComposer<T> {

	private static final long serialVersionUID = -885498189503783908L;
	
	@Override
	public void doBeforeComposeChildren(Component comp) throws Exception {
		// The superclass call runs first so the view model exists before it is forwarded the
		// callback.
		super.doBeforeComposeChildren(comp);
		Object viewModel = getViewModel();
		if (viewModel instanceof ZKViewModel) {
			((ZKViewModel) viewModel).doBeforeComposeChildren(comp);
		}
	}

	@Override
	public void doAfterCompose(T comp) throws Exception {
		// Binding is set up by the superclass before the view model's own after-compose logic
		// runs.
		super.doAfterCompose(comp);
		Object viewModel = getViewModel();
		if (viewModel instanceof ZKViewModel) {
			((ZKViewModel) viewModel).doAfterCompose(comp);
		}
	}

}
