/*
 * Draws the inherited CategoryModel as bars. It writes one series object per model series, with
 * one value for each category in the model's category order, so each data array lines up with the
 * categories on the x axis. The tooltip shows the series name and value followed by valueSuffix.
 */
package com.lordetia.corp.libs.zkcomponents.components.chart;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.zkoss.json.JSONAware;

public class BarChart extends AbstractXYChart {

	private static final long serialVersionUID = 2712012789992179299L;

	@Override
	public JSONAware getSeries() {
		return new JSONAware() {

			@Override
			public String toJSONString() {
				StringBuilder json = new StringBuilder("[");
				for (Comparable<?> serie : getModel().getSeries()) {
					// Series names are escaped. Values are written as they come.
					json.append("{name:'").append(StringEscapeUtils.escapeJavaScript(serie.toString())).append("', data: [");
					for (Comparable<?> category : getModel().getCategories()) {
						// A null value is appended as the text null. Example: series Sales with
						// Q1=3 and Q2=5 gives {name:'Sales', data: [3,5]}.
						json.append(getModel().getValue(serie, category)).append(",");
					}
					// drop the trailing comma, if any value was written
					if (json.charAt(json.length() - 1) == ',') {
						json.deleteCharAt(json.length() - 1);
					}
					json.append("]},");
				}
				// Drops the comma after the last series object. With no series the result is [].
				return StringUtils.removeEnd(json.toString(), ",") + "]";
			}
		};
	}

	@Override
	public JSONAware getOptions() {
		return new JSONAware() {
			@Override
			public String toJSONString() {
				return "{bar: { dataLabels: {enabled: true}}}";
			}
		};
	}

	@Override
	public JSONAware getSerieTooltip() {
		return new JSONAware() {

			@Override
			public String toJSONString() {
				// The formatter is JavaScript inside the string. With the suffix kg and a value of
				// 5 it shows "Sales: 5kg".
				return "{formatter: function() {return ''+this.series.name +': '+ this.y +'"+ getValueSuffix() +"';}}";
			}
		};
	}

	@Override
	protected String getType() {
		return "bar";
	}

}
