/* Chart: a pie or bar chart drawn by Highcharts from the title, subtitle, series, options (plot
   options), serieTooltip, xAxis, yAxis and type that the server renders. */
(function () {
	function _redraw() {
		this._redraw();
	}

zkcomponents.Chart = zk.$extends(zul.Widget, {
	$define: {
		title: _redraw, subtitle: _redraw, series: _redraw, options: _redraw, serieTooltip: _redraw,
		legend: _redraw, xAxis: _redraw, yAxis: _redraw, type: _redraw
	},
	bind_: function () {
		this.$supers(zkcomponents.Chart, 'bind_', arguments);
		this._redraw();
	},
	unbind_: function () {
		if (this._chart) this._chart.destroy();
		this._chart = null;
		this.$supers(zkcomponents.Chart, 'unbind_', arguments);
	},
	_redraw: function () {
		if (!this.desktop || !this._series) return;
		if (this._chart) this._chart.destroy();
		var config = {
			chart: {renderTo: this.$n(), type: this._type},
			title: {text: this._title || null},
			subtitle: {text: this._subtitle || null},
			tooltip: this._serieTooltip,
			plotOptions: this._options,
			legend: this._legend || {enabled: false},
			series: this._series,
			credits: {enabled: false}
		};
		if (this._xAxis) config.xAxis = this._xAxis;
		if (this._yAxis) config.yAxis = this._yAxis;
		this._chart = new Highcharts.Chart(config);
	}
});
})();
