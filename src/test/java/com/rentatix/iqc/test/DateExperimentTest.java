package com.rentatix.iqc.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentatix.iqc.run.ExtractTextTest;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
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

	@Test
	public void readsMonthNamesWithSuffixLettersAndMixedSeparators() throws Exception {
		DateExperiment experiment = new DateExperiment();
		Method guessFormat = DateExperiment.class.getDeclaredMethod("guessFormat", String.class);
		Method parse = DateExperiment.class.getDeclaredMethod("parse", String.class, String.class);
		guessFormat.setAccessible(true);
		parse.setAccessible(true);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// "ST" in the month name is neither a day suffix nor removed before parsing.
		assertEquals("MMM dd yy", guessFormat.invoke(experiment, "august 18th 17"));
		assertEquals("2017-08-18", day.format((Date) parse.invoke(experiment, "august 18th 17", "MMM dd yy")));
		// Each separator stays where it stands, and a run of them counts as one.
		assertEquals("MMM dd, yyyy", guessFormat.invoke(experiment, "oct 19, 2017"));
		assertEquals("2017-10-19", day.format((Date) parse.invoke(experiment, "oct 19, 2017", "MMM dd, yyyy")));
	}
}
