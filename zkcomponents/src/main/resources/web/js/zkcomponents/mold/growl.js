function (out) {
	out.push('<div', this.domAttrs_(), ' style="position:fixed;top:10px;right:10px;z-index:2000"></div>');
}
