/* Growl: shows each message of drawMessages in a corner (title, text, image); one that is not
   sticky goes away after its time, in milliseconds, and any can be closed by a click. */
zkcomponents.Growl = zk.$extends(zul.Widget, {
	$define: {
		drawMessages: function (messages) {
			if (this.desktop)
				this._draw(messages);
		}
	},
	bind_: function () {
		this.$supers(zkcomponents.Growl, 'bind_', arguments);
		if (this._drawMessages)
			this._draw(this._drawMessages);
	},
	_draw: function (messages) {
		var n = this.$n();
		for (var i = 0; i < messages.length; i++)
			this._show(n, messages[i]);
	},
	_show: function (n, message) {
		var box = document.createElement('div'), self = this;
		box.className = 'z-growl-message';
		box.style.cssText = 'background:#333;color:#fff;opacity:.92;border-radius:6px;padding:8px 12px;margin:6px;width:260px;cursor:pointer';
		if (message.image) {
			var img = document.createElement('img');
			img.src = message.image;
			img.style.cssText = 'float:left;margin-right:8px;width:24px;height:24px';
			box.appendChild(img);
		}
		var title = document.createElement('div');
		title.style.fontWeight = 'bold';
		title.appendChild(document.createTextNode(message.title || ''));
		var text = document.createElement('div');
		text.appendChild(document.createTextNode(message.text || ''));
		box.appendChild(title);
		box.appendChild(text);
		box.onclick = function () { self._remove(box); };
		n.appendChild(box);
		if (message.sticky != 'true')
			setTimeout(function () { self._remove(box); }, parseInt(message.time, 10) || 3000);
	},
	_remove: function (box) {
		if (box.parentNode)
			box.parentNode.removeChild(box);
	}
});
