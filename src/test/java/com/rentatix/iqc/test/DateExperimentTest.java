package com.rentatix.iqc.test;

import static org.junit.Assert.assertTrue;

import com.rentatix.iqc.run.ExtractTextTest;

import java.util.TimeZone;

import org.junit.Test;

public class DateExperimentTest {

	@Test
	public void printsGuessedPatternsAndDates() {
		TimeZone zone = TimeZone.getDefault();
		// The dates are parsed in the default zone and printed in GMT.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		String table;
		try {
			table = ExtractTextTest.printed(() -> DateExperiment.main(new String[0]));
		} finally {
			TimeZone.setDefault(zone);
		}
		// Resolved from its own tokens.
		assertTrue(table.matches("(?s).*\n22/11/99 +dd/MM/yy +DMY +22 Nov 1999 00:00:00 GMT\r?\n.*"));
		// Completed only by the order found across the list.
		assertTrue(table.matches("(?s)14/01/17 +\\?\\?/MM/\\?\\? +DMY +dd/MM/yy +14 Jan 2017 00:00:00 GMT\r?\n.*"));
	}
}
