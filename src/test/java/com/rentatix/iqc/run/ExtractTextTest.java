/*
 * Builds a four-page PDF with PDFBox, runs ExtractText.main on it with page selections and CSV or
 * PNG targets, and checks the files written and the messages printed. CSV lines are read back
 * through IQCTextPosition, and PNGs are checked for size and for dark pixels. makePdf, printed and
 * hasDarkPixels are public static so other test classes can reuse them.
 */
package com.rentatix.iqc.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentatix.iqc.render.pdf.IQCTextPosition;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtractTextTest {
	// Page 3 is rotated by 90 degrees and page 4 has no content.
	private static final String[] PAGES = new String[] {"Hello, World", "Page two", "Turned", null};

	/**
	 * TemporaryFolder gives each test a fresh directory, so names like out-001.csv never collide
	 * across tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File pdf;

	@Before
	public void makePdf() throws IOException {
		pdf = folder.newFile("in.pdf");
		makePdf(pdf);
	}

	/**
	 * Writes one 24 point Helvetica line at (72, 700) for each non-null entry of PAGES; a null
	 * entry still adds a page, just without a content stream.
	 */
	public static void makePdf(File file) throws IOException {
		PDDocument document = new PDDocument();
		for (int i = 0; i < PAGES.length; i++) {
			PDPage page = new PDPage();
			if (i == 2) {
				page.setRotation(90);
			}
			document.addPage(page);
			if (PAGES[i] != null) {
				PDPageContentStream stream = new PDPageContentStream(document, page);
				stream.beginText();
				stream.setFont(PDType1Font.HELVETICA, 24);
				stream.newLineAtOffset(72, 700);
				stream.showText(PAGES[i]);
				stream.endText();
				stream.close();
			}
		}
		document.save(file);
		document.close();
	}

	/** Runs a program's main and returns what it printed. */
	public static String printed(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// With autoflush on, each println reaches the buffer without a separate flush.
		System.setOut(new PrintStream(printed, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	private static String run(String... args) {
		return printed(() -> ExtractText.main(args));
	}

	private String[] csvLines(File csv) throws IOException {
		// Splitting on CRLF means the CSV must end its lines with \r\n; an empty file yields one
		// empty string, not zero lines.
		return new String(Files.readAllBytes(csv.toPath())).split("\r\n");
	}

	public static boolean hasDarkPixels(BufferedImage image) {
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// Only the lowest byte, blue, is compared, and below 128 counts as dark, so an
				// all-white image returns false.
				if ((image.getRGB(x, y) & 0xFF) < 128) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void onePageGivesOneCsvLinePerGlyph() throws IOException {
		File csv = new File(folder.getRoot(), "out.csv");
		run(pdf.getPath(), "1", csv.getPath());
		String[] lines = csvLines(csv);
		// One line per glyph: "Hello, World" has 12 characters counting the space, so 12 lines.
		assertEquals(PAGES[0].length(), lines.length);
		IQCTextPosition first = new IQCTextPosition(lines[0]);
		assertEquals("H", first.getUnicode());
		assertEquals(72.0f, first.getX(), 0.01f);
		// The comma glyph is quoted, so it reads back as itself.
		assertEquals(",", new IQCTextPosition(lines[5]).getUnicode());
		assertEquals("PDType1Font Helvetica", first.getFont());
	}

	@Test
	public void allPagesGiveNumberedFiles() throws IOException {
		String printed = run(pdf.getPath(), "all", new File(folder.getRoot(), "out.csv").getPath());
		assertTrue(printed.contains("Finished"));
		for (int p = 1; p <= PAGES.length; p++) {
			// For p from 1 to 4 this builds out-001.csv to out-004.csv; the padding is written out
			// by hand, so it holds only for fewer than ten pages.
			assertTrue(new File(folder.getRoot(), "out-00" + p + ".csv").exists());
		}
		assertFalse(new File(folder.getRoot(), "out-005.csv").exists());
		assertEquals("Page two".length(), csvLines(new File(folder.getRoot(), "out-002.csv")).length);
		// The rotation is taken out of the glyph direction.
		assertEquals(-90.0f, new IQCTextPosition(csvLines(new File(folder.getRoot(), "out-003.csv"))[0]).getDir(), 0.01f);
		// The empty page still gets a file, with no bytes in it.
		assertEquals(0, new File(folder.getRoot(), "out-004.csv").length());
	}

	@Test
	public void rangeGivesItsPagesOnly() {
		run(pdf.getPath(), "2-3", new File(folder.getRoot(), "out.csv").getPath());
		assertFalse(new File(folder.getRoot(), "out-001.csv").exists());
		assertTrue(new File(folder.getRoot(), "out-002.csv").exists());
		assertTrue(new File(folder.getRoot(), "out-003.csv").exists());
		assertFalse(new File(folder.getRoot(), "out-004.csv").exists());
	}

	@Test
	public void pngIsSizedByTheGlyphOriginsAndHasText() throws IOException {
		File csv = new File(folder.getRoot(), "out.csv");
		run(pdf.getPath(), "1", csv.getPath());
		float maxX = 0;
		float maxY = 0;
		for (String line : csvLines(csv)) {
			IQCTextPosition p = new IQCTextPosition(line);
			maxX = Math.max(maxX, p.getX());
			maxY = Math.max(maxY, p.getY());
		}
		File png = new File(folder.getRoot(), "out.png");
		run(pdf.getPath(), "1", png.getPath());
		BufferedImage image = ImageIO.read(png);
		// The width is glyph origins plus a margin of 50, scaled by 4 and truncated; for example,
		// maxX 300.5 gives 1402.
		assertEquals((int) ((maxX + 50) * 4), image.getWidth());
		assertEquals((int) ((maxY + 50) * 4), image.getHeight());
		assertTrue(hasDarkPixels(image));

		// With "all" and a PNG target, each page gets its own numbered PNG, the empty page 4
		// included.
		assertTrue(run(pdf.getPath(), "all", png.getPath()).contains("Finished"));
		assertTrue(new File(folder.getRoot(), "out-004.png").exists());
		run(pdf.getPath(), "2-3", new File(folder.getRoot(), "range.png").getPath());
		// Range files are named by page number, so page 3 becomes range-003.png even though it is
		// the second page written.
		assertTrue(hasDarkPixels(ImageIO.read(new File(folder.getRoot(), "range-003.png"))));
		assertFalse(new File(folder.getRoot(), "range-004.png").exists());
	}

	@Test
	public void checkedMistakesAreReported() {
		String csv = new File(folder.getRoot(), "out.csv").getPath();
		// With only two arguments, the usage line is printed.
		assertTrue(run(pdf.getPath(), "1").contains("Parameters: [pdfFile] [page number | all | from-to] [csvFile | pngFile]"));
		assertTrue(run("missing.pdf", "1", csv).contains("File missing.pdf not found."));
		assertTrue(run(pdf.getPath(), "0", csv).contains("Invalid page selection."));
		assertTrue(run(pdf.getPath(), "x", csv).contains("Invalid page selection."));
		assertTrue(run(pdf.getPath(), "1", "out.txt").contains("Output file must be either CSV or PNG"));
		assertTrue(run(pdf.getPath(), "5", csv).contains("Page Number > Number of Pages!"));
		assertTrue(run(pdf.getPath(), "-1", csv).contains("Page Number < 1!"));
		assertTrue(run(pdf.getPath(), "5", "out.png").contains("Page Number > Number of Pages!"));
		// None of the failing runs created the CSV file.
		assertFalse(new File(csv).exists());
	}
}
