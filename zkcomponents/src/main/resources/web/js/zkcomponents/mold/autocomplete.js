function (out) {
	var uuid = this.uuid;
	out.push('<div', this.domAttrs_(), ' style="position:relative">',
		'<span id="', uuid, '-chips"></span>',
		'<input id="', uuid, '-inp" type="text" autocomplete="off" style="min-width:120px"/>',
		'<div id="', uuid, '-pp" style="display:none;position:fixed;z-index:90000;background:#fff;border:1px solid #999;min-width:200px"></div>',
		'</div>');
}
