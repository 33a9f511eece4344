function (out) {
	out.push('<div', this.domAttrs_(), '></div>');
}
