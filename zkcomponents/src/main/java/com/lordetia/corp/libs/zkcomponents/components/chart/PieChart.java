/*
 * Draws a PieModel as a pie with a single series named by chartDetail. Each category becomes a
 * [name, value] pair. The legend flag is passed inside the pie options rather than as a separate
 * legend block. Tooltips show the percentage to the number of decimals set here.
 */
package com.lordetia.corp.libs.zkcomponents.components.chart;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.zkoss.json.JSONAware;
import org.zkoss.zul.PieModel;

public class PieChart extends AbstractChart {

	private static final long serialVersionUID = -8651363192877740637L;

	/**
	 * Must be set before rendering, because getSeries reads it directly.
	 */
	private PieModel model;

	private String chartDetail;

	/**
	 * Feeds only the tooltip's percentageDecimals, not the data labels.
	 */
	private int decimals = 1;

	@Override
	public JSONAware getSeries() {
		return new JSONAware() {

			@Override
			public String toJSONString() {
				// chartDetail Share with A=2 and B=3 gives [{type: 'pie', name: 'Share', data:
				// [['A',2],['B',3]]}].
				String json = "[{type: 'pie', name: '"+StringEscapeUtils.escapeJavaScript(chartDetail)+"', data: [";
				for (Comparable<?> category : model.getCategories()) {
					json += "['"+StringEscapeUtils.escapeJavaScript(category.toString())+"'," + model.getValue(category) + "],";
				}
				// Drops the trailing comma. With no categories the data array is left empty.
				json = StringUtils.removeEnd(json, ",");
				json += "]}]";
				return json;
			}

		};
	}

	@Override
	public JSONAware getOptions() {
		return new JSONAware() {
			@Override
			public String toJSONString() {
				// The data labels always round to one decimal: Math.round(33.333*10)/10 gives
				// 33.3, whatever decimals is set to.
				return "{pie : {" + "allowPointSelect : true,"+ "cursor : 'pointer', " + "showInLegend: "
						+ isShowLegend()+", dataLabels : {" + "enabled : true,color : '#000000',connectorColor : '#000000', "
						+ "formatter : function() {return '<b>' + this.point.name + '</b>: '+ Math.round(this.percentage*10)/10 + ' %';}" + "}}}";
			}
		};
	}

	@Override
	public JSONAware getSerieTooltip() {
		return new JSONAware() {
			@Override
			public String toJSONString() {
				return "{pointFormat : '{series.name}: <b>{point.percentage}%</b>'," + "percentageDecimals : " + decimals
						+ "}";
			}
		};
	}

	public PieModel getModel() {
		return this.model;
	}

	public void setModel(PieModel model) {
		this.model = model;
	}

	public void setChartDetail(String chartDetail) {
		this.chartDetail = chartDetail;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}
}
