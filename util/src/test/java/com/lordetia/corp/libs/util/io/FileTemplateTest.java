/*
 * Runs FileTemplate over in-memory UTF-8 text. It checks row selection by range and by pattern,
 * splitting rows into fields, the single-result query, and skipping rows whose handler throws.
 */
package com.lordetia.corp.libs.util.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lordetia.corp.libs.util.io.exception.IncorrectResultSizeDataAccessException;
import com.lordetia.corp.libs.util.io.parsing.FileTemplate;
import com.lordetia.corp.libs.util.io.parsing.ParametrizedRowMapper;
import com.lordetia.corp.libs.util.io.parsing.PatternMatcher;
import com.lordetia.corp.libs.util.io.parsing.RangeMatcher;
import com.lordetia.corp.libs.util.io.parsing.SplitRowCallbackHandler;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FileTemplateTest {

	/**
	 * Tests pass null to keep the template's default delimiter, which the pattern tests expect to
	 * break rows at newlines.
	 */
	private static FileTemplate template(String text, String lineDelimiter) {
		FileTemplate template = new FileTemplate(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		template.setLineDelimiter(lineDelimiter);
		return template;
	}

	@Test
	public void splitsDelimitedRowsAfterTheHeader() throws Exception {
		final List<String> rows = new ArrayList<>();
		final int[] finished = new int[1];
		// RangeMatcher(1, 3) must select only the hammer and saw rows, since the header row would
		// make parseInt fail and the ball row would add a third entry.
		template("name;qty||hammer;3||saw;1||ball;2", "||").query(new RangeMatcher(1, 3), new SplitRowCallbackHandler() {
			@Override
			protected void process(String[] row, int rowNum) {
				// The no-argument handler is expected to split on ';', because row[1] must be the
				// quantity.
				rows.add(rowNum + ":" + row[0] + "=" + Integer.parseInt(row[1]));
			}

			@Override
			public void processFinished(int rowNum) {
				finished[0] = rowNum;
			}
		});
		assertEquals(Arrays.asList("1:hammer=3", "2:saw=1"), rows);
		// The count of rows processed and the last row number are both 2 here, so this check does
		// not tell them apart.
		assertEquals(2, finished[0]);
	}

	@Test
	public void mapsMatchingRowsAndDemandsASingleResult() throws Exception {
		ParametrizedRowMapper<String> upper = new ParametrizedRowMapper<String>() {
			@Override
			public String mapRow(String row, int rowNum) {
				return rowNum + row.toUpperCase();
			}
		};
		assertEquals(Arrays.asList("1#A", "2#C"), template("#a\nb\n#c\n", null).query(new PatternMatcher("#.*"), upper));
		assertEquals("1#B", template("a\n#b\nc", null).queryForObject(new PatternMatcher("#.*"), upper));
		// No match gives null rather than an exception.
		assertNull(template("a\nb", null).queryForObject(new PatternMatcher("#.*"), upper));
		try {
			template("#a\n#b", null).queryForObject(new PatternMatcher("#.*"), upper);
			throw new AssertionError("two rows matched");
		} catch (IncorrectResultSizeDataAccessException expected) {
		}
	}

	@Test
	public void ignoresFailingRowsWhenAsked() throws Exception {
		final List<Integer> numbers = new ArrayList<>();
		// With ';' as the line delimiter, the rows are "1", "2", "x" and "4". Splitting on ','
		// leaves each one as a single field, and true makes the NumberFormatException from "x"
		// skip that row.
		template("1;2;x;4", ";").query(new SplitRowCallbackHandler(",", true) {
			@Override
			protected void process(String[] row, int rowNum) {
				numbers.add(Integer.valueOf(row[0]));
			}
		});
		assertEquals(Arrays.asList(1, 2, 4), numbers);
	}
}
