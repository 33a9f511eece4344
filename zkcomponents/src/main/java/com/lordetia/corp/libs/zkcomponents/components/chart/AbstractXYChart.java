/*
 * Adds what category-based charts share on top of AbstractChart: a legend, an x axis, a y axis and
 * a chart type name. The x axis takes its categories from the CategoryModel, and subclasses read
 * series and values from the same model. setModel must be called before rendering, because the
 * axis text is built from it. Every fragment is a hand-built JavaScript literal that uses
 * single-quoted strings.
 */
package com.lordetia.corp.libs.zkcomponents.components.chart;

import java.io.IOException;

import org.apache.commons.lang.StringEscapeUtils;
import org.zkoss.json.JSONAware;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zul.CategoryModel;

public abstract class AbstractXYChart extends AbstractChart {

	private static final long serialVersionUID = -7801474478448298150L;

	private String xAxisTitle = "";

	private String yAxisTitle = "";

	private String legendAlign = "right";

	private String legendVerticalAlign = "top";

	private String legendLayout = "vertical";

	private boolean shadow = true;

	private String backgroundColor = "#FFFFFF";

	private int borderWidth = 1;

	private String align = "vertical";

	/**
	 * BarChart appends this to each value in its tooltip.
	 */
	private String valueSuffix = "";

	/**
	 * Stays null until setModel is called, and getXAxis reads it at render time.
	 */
	private CategoryModel model;

	/**
	 * Built as raw text, not JSON: the unquoted values mean the setters must pass values that need
	 * no escaping.
	 */
	public JSONAware getLegend() {
		return new JSONAware() {
			@Override
			public String toJSONString() {
				// With the defaults this gives {layout: 'vertical',align: 'right',verticalAlign:
				// 'top',x: -100,y: 100,floating: true,borderWidth: 1,backgroundColor:
				// '#FFFFFF',shadow: true}. The offsets and floating are fixed and cannot be set.
				return "{layout: '" + legendLayout + "'," + "align: '" + legendAlign + "',"
						+ "verticalAlign: '" + legendVerticalAlign + "',x: -100,y: 100," + "floating: true,borderWidth: "
						+ borderWidth + ",backgroundColor: '" + backgroundColor + "',shadow: " + shadow + "}";
			}
		};
	}

	@Override
	protected void renderProperties(ContentRenderer renderer) throws IOException {
		super.renderProperties(renderer);
		if (isShowLegend()) {
			// Sends the legend only while showLegend is true.
			render(renderer, "legend", getLegend());
		}
		// Axes and type are written whether or not the legend is shown.
		render(renderer, "xAxis", getXAxis());
		render(renderer, "yAxis", getYAxis());
		render(renderer, "type", getType());
	}

	protected JSONAware getXAxis() {
		return new JSONAware() {
			@Override
			public String toJSONString() {
				// Each category is escaped for a single-quoted JavaScript string. Categories A and
				// B with the title Month give { categories:['A','B'], title: {text: 'Month'}}.
				StringBuilder xAxis = new StringBuilder("{ categories:[");
				for (Comparable<?> category : model.getCategories()) {
					xAxis.append("'" + StringEscapeUtils.escapeJavaScript(category.toString()) + "',");
				}
				// drop the trailing comma, if any category was written
				if (xAxis.charAt(xAxis.length() - 1) == ',') {
					xAxis.deleteCharAt(xAxis.length() - 1);
				}
				xAxis.append("], title: {text: '").append(xAxisTitle).append("'}}");
				return xAxis.toString();
			}
		};
	}

	protected JSONAware getYAxis() {
		return new JSONAware() {
			@Override
			public String toJSONString() {
				// Only the title varies. The minimum of 0 and the label overflow setting are
				// fixed.
				return "{min: 0,title: {text: '" + yAxisTitle
						+ "',align: 'high'},labels: {overflow: 'justify'}}";
			}
		};
	}

	/**
	 * Sent as the "type" property, for example "bar".
	 */
	protected abstract String getType();

	public void setXAxisTitle(String xAxisTitle) {
		this.xAxisTitle = xAxisTitle;
	}

	public String getXAxisTitle() {
		return this.xAxisTitle;
	}

	public void setYAxisTitle(String yAxisTitle) {
		this.yAxisTitle = yAxisTitle;
	}

	public String getYAxisTitle() {
		return this.yAxisTitle;
	}

	public void setLegendAlign(String legendAlign) {
		this.legendAlign = legendAlign;
	}

	public void setLegendVerticalAlign(String legendVerticalAlign) {
		this.legendVerticalAlign = legendVerticalAlign;
	}

	public void setLegendLayout(String legendLayout) {
		this.legendLayout = legendLayout;
	}

	public void setShadow(boolean shadow) {
		this.shadow = shadow;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public String getAlign() {
		return this.align;
	}

	public void setValueSuffix(String valueSuffix) {
		this.valueSuffix = valueSuffix;
	}

	public String getValueSuffix() {
		return this.valueSuffix;
	}

	public void setModel(CategoryModel model) {
		this.model = model;
	}

	public CategoryModel getModel() {
		return this.model;
	}

}
