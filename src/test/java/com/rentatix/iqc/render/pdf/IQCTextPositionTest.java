/*
 * Checks that a line of seventeen comma-separated fields, with the text and font quoted, reads
 * back field by field and prints back unchanged. It also covers a font split by an unquoted comma,
 * a page rotation and a line that is too short.
 */
package com.rentatix.iqc.render.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IQCTextPositionTest {
	/**
	 * The first and seventh fields are quoted, so the commas inside them do not break fields.
	 */
	private static final String LINE = "\"a,b\",97,10.5,20.0,12.0,12.0,\"PDType1Font Arial+Bold\",6.0,8.0,6.0,3.0,8.0,12.0,12.0,90.0,10.5,20.0";

	@Test
	public void readsAQuotedLineBack() {
		IQCTextPosition p = new IQCTextPosition(LINE);
		assertEquals("a,b", p.getUnicode());
		assertEquals(97, p.getCharacterCode());
		assertEquals(10.5f, p.getX(), 0);
		assertEquals("PDType1Font Arial+Bold", p.getFont());
		assertEquals(6.0f, p.getWidth(), 0);
		assertEquals(90.0f, p.getDir(), 0);
		assertEquals(20.0f, p.getYDirAdj(), 0);
		assertEquals(LINE, p.toString());
	}

	@Test
	public void writesCommasInTheFontAsPlus() {
		IQCTextPosition p = new IQCTextPosition(LINE);
		p.setFont("Arial,Bold,Italic");
		assertTrue(p.toString().contains(",\"Arial+Bold+Italic\","));
	}

	@Test
	public void rejoinsAnOlderFontWithAComma() {
		// Left unquoted, "Arial,Bold" splits into two tokens, eighteen in all; width and yDirAdj
		// are still read from their places, and the font is joined with a space.
		IQCTextPosition p = new IQCTextPosition("A,65,1.0,2.0,12.0,12.0,Arial,Bold,6.0,8.0,6.0,3.0,8.0,12.0,12.0,0.0,1.0,2.0");
		assertEquals("A", p.getUnicode());
		assertEquals("Arial Bold", p.getFont());
		assertEquals(6.0f, p.getWidth(), 0);
		assertEquals(2.0f, p.getYDirAdj(), 0);
	}

	@Test
	public void subtractsThePageRotationFromDir() {
		// The 90 read from the line, less the rotation of 90, gives the 0 checked below.
		IQCTextPosition p = new IQCTextPosition(LINE, 90);
		assertEquals(0.0f, p.getDir(), 0);
		assertEquals("a,b", p.getUnicode());
	}

	@Test(expected = IndexOutOfBoundsException.class)
	public void tooFewFieldsThrow() {
		new IQCTextPosition("\"A\",65,1.0,2.0,12.0,12.0,\"Arial\",6.0");
	}

	@Test(expected = IndexOutOfBoundsException.class)
	public void tooFewFieldsThrowWithRotation() {
		new IQCTextPosition("\"A\",65,1.0,2.0,12.0,12.0,\"Arial\",6.0", 90);
	}
}
