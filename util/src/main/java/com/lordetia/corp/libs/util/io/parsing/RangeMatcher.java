package com.lordetia.corp.libs.util.io.parsing;

import java.beans.ConstructorProperties;

public class RangeMatcher implements Matcher {
	private int min = 0;
	private int max = -1;

	public RangeMatcher(int max) {
		this.max = max;
	}


	@ConstructorProperties({"min", "max"})
	public RangeMatcher(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public boolean match(String row, int rowNum, int line) {
		// Lines above min and up to max match; max -1 has no upper end. RangeMatcher(1, 3) matches
		// lines 2 and 3.
		return (min < line) && (line <= max || max == -1);
	}

}
