/*
 * Writes ExtractTextTest's four-page PDF to fixed paths, runs Test.main, and checks its printed
 * text and the PNG at the second path, then deletes both files.
 */
package com.rentatix.iqc.test;

import static org.junit.Assert.assertTrue;

import com.rentatix.iqc.run.ExtractTextTest;

import java.io.File;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Test;

public class TestTest {

	@Test
	public void drawsPageOneOfTheFixedPdf() throws Exception {
		File pdf = new File("/home/user/Documents/t2.pdf");
		File png = new File("/home/user/textimg.png");
		// Creates the parent folder if it is absent, since makePdf only saves the file.
		pdf.getParentFile().mkdirs();
		ExtractTextTest.makePdf(pdf);
		String text = ExtractTextTest.printed(() -> com.rentatix.iqc.test.Test.main(new String[0]));
		// The third glyph of "Hello, World" in 24 point Helvetica.
		float width = PDType1Font.HELVETICA.getFontDescriptor().getFontBoundingBox().getWidth() / 1000 * 24;
		assertTrue(text.startsWith("\"l\" "));
		assertTrue(text.contains("New Width Value :" + width));
		assertTrue(text.contains("Finished"));
		assertTrue(ExtractTextTest.hasDarkPixels(ImageIO.read(png)));
		// These deletes run only when every assertion passes, so a failure leaves both files
		// behind.
		pdf.delete();
		png.delete();
	}
}
