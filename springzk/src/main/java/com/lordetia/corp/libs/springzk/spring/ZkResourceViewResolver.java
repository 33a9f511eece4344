package com.lordetia.corp.libs.springzk.spring;

import java.util.List;

import org.springframework.web.servlet.view.AbstractUrlBasedView;
import org.springframework.web.servlet.view.InternalResourceViewResolver;

/**
 * Resolves views of any page type (ZUL, PDF, etc.) by trying each configured prefix and suffix		<br>
 * until an existing resource is found.																<br>
 * Prefixes starting with "~." are looked up on the classpath under "/web", the rest in the servlet context.
 * 
 * @see org.springframework.web.servlet.view.InternalResourceViewResolver
 */
public class ZkResourceViewResolver extends InternalResourceViewResolver {

	private List<String> prefixes;
	private List<String> suffixes;

	/**
	 * You must use prefixes {@link ZkResourceViewResolver#setPrefixes(java.util.List)}
	 */
	public void setPrefix(String prefix) {
		throw new UnsupportedOperationException();
	}
	/**
	 * You must use suffixes {@link ZkResourceViewResolver#setSuffixes(java.util.List)}
	 */
	public void setSuffix(String suffix) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected AbstractUrlBasedView buildView(String viewName) throws Exception {
		AbstractUrlBasedView view = super.buildView(viewName);
		String currentUrl = view.getUrl().trim();
		// If nothing matches, the URL is left without prefix or suffix.
		String validPrefix = "";
		String validSuffix = "";
		// The first prefix, and in it the first suffix, that holds the view is used.
		search:
		for (String prefix : this.prefixes) {
			for (String suffix : this.suffixes) {
				if (prefix.startsWith("~.")) {
					// "~.views" with view "/home" and suffix ".zul" checks classpath
					// "/webviews/home.zul" and yields URL "/~.views/home.zul".
					if (this.getClass().getResource(prefix.replace("~.", "/web") + currentUrl + suffix) != null)  {
						validPrefix = "/"+prefix;
						validSuffix = suffix;
						break search;
					}
				} else {
					if (getServletContext().getResource(prefix + currentUrl +suffix) != null) {
						validPrefix = prefix;
						validSuffix = suffix;
						break search;
					}
				}
			}
		}


		view.setUrl(validPrefix+currentUrl+validSuffix);
		return view;
	}

	/**
	 *
	 * @param prefixes locations from the web root, or classpath locations starting with "~."
	 */
	public void setPrefixes(List<String> prefixes) {
		this.prefixes = prefixes;
	}

	public void setSuffixes(List<String> suffixes) {
		this.suffixes = suffixes;
	}
}
