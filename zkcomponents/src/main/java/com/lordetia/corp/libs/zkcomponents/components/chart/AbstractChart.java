/*
 * Sends chart settings to the client as properties of a ZK Div. Each render writes the title and
 * subtitle, then the tooltip, options and series fragments that a subclass builds as JavaScript
 * object text. The legend flag is only stored here; subclasses read it to decide how the legend is
 * drawn.
 */
package com.lordetia.corp.libs.zkcomponents.components.chart;

import java.io.IOException;

import org.zkoss.json.JSONAware;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zul.Div;

public abstract class AbstractChart extends Div {

	private static final long serialVersionUID = 4264560746986720202L;

	private String title;

	private String subtitle;

	/**
	 * Defaults to true. It is not rendered here: AbstractXYChart uses it to decide whether to send
	 * a legend block, and PieChart passes it as showInLegend.
	 */
	private boolean showLegend = true;

	@Override
	protected void renderProperties(ContentRenderer renderer) throws IOException {
		super.renderProperties(renderer);
		render(renderer, "title", title);
		render(renderer, "subtitle", subtitle);
		render(renderer, "serieTooltip", getSerieTooltip());
		render(renderer, "options", getOptions());
		render(renderer, "series", getSeries());
	}

	public abstract JSONAware getSeries();

	public abstract JSONAware getOptions();

	public abstract JSONAware getSerieTooltip();

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public boolean isShowLegend() {
		return this.showLegend;
	}

}
