/* Autocomplete: an input that asks the server for suggestions while typing (onChanging), adds a
   chosen one (onSelection) and removes a chosen one (onRemoveSelection); the chosen ones are shown
   as chips. */
zkcomponents.Autocomplete = zk.$extends(zul.Widget, {
	_selected: [],
	_suggestions: [],
	$define: {
		placeholder: function (v) { var i = this._input(); if (i) i.placeholder = v || ''; },
		noMatchesText: null,
		newElements: null,
		disabled: function (v) { var i = this._input(); if (i) i.disabled = v == 'true'; },
		prefilledModel: function (v) { this._selected = v || []; this._drawChips(); },
		refresh: function (v) { this._selected = v || []; this._drawChips(); },
		model: function (v) {
			// a boolean only tells whether there is a model
			if (jq.isArray(v)) {
				this._suggestions = v;
				this._drawSuggestions();
			}
		}
	},
	bind_: function () {
		this.$supers(zkcomponents.Autocomplete, 'bind_', arguments);
		var self = this, input = this._input();
		input.placeholder = this._placeholder || '';
		input.disabled = this._disabled == 'true';
		this._drawChips();
		jq(input).on('input', function () { self._typed(); })
			.on('keydown', function (evt) { if (evt.keyCode == 13) self._entered(); })
			.on('blur', function () {
				setTimeout(function () { var pp = self._suggestionsNode(); if (pp) pp.style.display = 'none'; }, 200);
			});
	},
	_input: function () { return this.$n('inp'); },
	_suggestionsNode: function () { return this.$n('pp'); },
	_entered: function () {
		var text = this._input().value;
		if (text && this._newElements == 'true')
			this._choose({value: text, name: text});
	},
	_typed: function () {
		var self = this, text = this._input().value;
		clearTimeout(this._timer);
		this._timer = setTimeout(function () { self.fire('onChanging', {text: text}); }, 250);
	},
	_choose: function (item) {
		this.fire('onSelection', {selected: {value: item.value, name: item.name}});
		this._selected.push(item);
		this._input().value = '';
		this._suggestionsNode().style.display = 'none';
		this._drawChips();
	},
	_remove: function (item) {
		this.fire('onRemoveSelection', {selected: {value: item.value}});
		var rest = [];
		for (var i = 0; i < this._selected.length; i++)
			if (this._selected[i].value != item.value) rest.push(this._selected[i]);
		this._selected = rest;
		this._drawChips();
	},
	_drawChips: function () {
		var chips = this.$n('chips');
		if (!chips) return;
		chips.innerHTML = '';
		var self = this;
		for (var i = 0; i < this._selected.length; i++) {
			(function (item) {
				var chip = document.createElement('span');
				chip.className = 'z-autocomplete-chip';
				chip.style.cssText = 'display:inline-block;background:#e4eef8;border:1px solid #9bc;border-radius:3px;padding:1px 4px;margin:1px';
				chip.appendChild(document.createTextNode(item.name + ' '));
				if (self._disabled != 'true') {
					var x = document.createElement('a');
					x.appendChild(document.createTextNode('\u00d7'));
					x.style.cursor = 'pointer';
					x.onclick = function () { self._remove(item); };
					chip.appendChild(x);
				}
				chips.appendChild(chip);
			})(this._selected[i]);
		}
	},
	_drawSuggestions: function () {
		var pp = this._suggestionsNode();
		if (!pp || !this._input() || !this._input().value) {
			if (pp) pp.style.display = 'none';
			return;
		}
		pp.innerHTML = '';
		var self = this;
		if (!this._suggestions.length) {
			var none = document.createElement('div');
			none.appendChild(document.createTextNode(this._noMatchesText || ''));
			pp.appendChild(none);
		}
		for (var i = 0; i < this._suggestions.length; i++) {
			(function (item) {
				var row = document.createElement('div');
				row.className = 'z-autocomplete-item';
				row.style.cssText = 'padding:2px 4px;cursor:pointer';
				row.appendChild(document.createTextNode(item.name));
				row.onmousedown = function () { self._choose(item); };
				pp.appendChild(row);
			})(this._suggestions[i]);
		}
		// fixed under the input, so that no container clips the list
		var r = this._input().getBoundingClientRect();
		pp.style.left = r.left + 'px';
		pp.style.top = r.bottom + 'px';
		pp.style.display = 'block';
	}
});
