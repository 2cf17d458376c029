/*
 * Command-line tool that turns pages of a PDF into either one CSV file or one PNG image per page.
 * main picks a single page, all pages or an inclusive from-to range from the second argument, and
 * the output type from the third argument's ending. The multi-page methods loop over the
 * single-page ones, each of which reloads the PDF, collects glyphs with PdfHighlighter and writes
 * a file whose name gets the page number from appendNumber. CSV rows come from
 * IQCTextPosition.toString; the PNG redraws each glyph's text with AWT at four times PDF
 * coordinates.
 */
package com.rentatix.iqc.run;

import com.rentatix.iqc.render.pdf.IQCTextPosition;
import com.rentatix.iqc.render.pdf.PdfHighlighter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.TextPosition;

public class ExtractText {

	public static void main(String[] args) {
		ExtractText et = new ExtractText();
		
		if (args.length != 3) {
			System.out.println("yo Parameters: [pdfFile] [page number | all | from-to] [csvFile | pngFile]");
		} else {
			File pdfFile = new File(args[0]);
			if (pdfFile.exists() == false) {
				System.out.println("File "+pdfFile+" not found.");
			} else {
				int pageNumber = 0;
				boolean all = false;
				int from = 0;
				int to = 0;
				try {
					// A range such as 3-5 fails this parse and leaves pageNumber at 0; "-3" parses
					// as -3, which extract later rejects as below 1.
					pageNumber = Integer.parseInt(args[1]);
				} catch (NumberFormatException e) {
				}
				if (args[1].equalsIgnoreCase("all")) {
					all = true;
				}
				// Both ends must parse and be non-zero for the range branch to run; "0-5" passes
				// the check below because to is 5, but no branch then writes anything.
				if (args[1].contains("-")) {
					try {
						from = Integer.parseInt(args[1].split("-")[0]);
						to = Integer.parseInt(args[1].split("-")[1]);
					} catch (NumberFormatException e) {
					}
				}
				if (pageNumber == 0 && from == 0 && to == 0 && all == false) {
					System.out.println("Invalid page selection.");
				} else {
					File outFile = new File(args[2]);
					// Only the suffix is compared, without regard to case, so out.csv and OUT.CSV
					// both select CSV.
					if (outFile.getName().toUpperCase().endsWith("CSV")) {
						// A single page takes precedence over "all", which takes precedence over a
						// range.
						if (pageNumber != 0) {
							et.extract(pdfFile, pageNumber, outFile);
						} else if (all == true) {
							et.extract(pdfFile, outFile);
						} else if (from != 0 && to != 0) {
							et.extract(pdfFile, from, to, outFile);
						}
					} else if (outFile.getName().toUpperCase().endsWith("PNG")) {
						if (pageNumber != 0) {
							et.png(pdfFile, pageNumber, outFile);
						} else if (all == true) {
							et.png(pdfFile, outFile);
						} else if (from != 0 && to != 0) {
							et.png(pdfFile, from, to, outFile);
						}
					} else {
						System.out.println("Output file must be either CSV or PNG");
					}
				}
			}

		}
	}

	/**
	 * Inclusive range: 2-4 with out.csv writes out-002.csv, out-003.csv and out-004.csv; a page
	 * outside the document only prints a message.
	 */
	public void extract(File pdfFile, int from, int to, File csvFile) {
		for (int p = from; p <= to; p++) {
			extract(pdfFile, p, appendNumber(csvFile, p));
		}
	}

	public void extract(File pdfFile, File csvFile) {
		int p = 1;
		// Stays null if loading fails, and then the loop below ends only when a page extraction
		// returns false.
		Integer numberOfPages = null;
		PDDocument pdDocument = null;
		try {
			pdDocument = PDDocument.load(pdfFile);
			numberOfPages = pdDocument.getNumberOfPages();
			pdDocument.close();
		} catch (Exception e) {
		}
		boolean ok = true;
		// Ends after the counted last page, or after the first page that returns false.
		while (ok) {
			ok = extract(pdfFile, p, appendNumber(csvFile, p));
			if (numberOfPages != null && p == numberOfPages.intValue()) {
				System.out.println("Finished");
				break;
			}
			p++;
		}

	}

	/**
	 * Returns false without writing when the page lies outside 1 to the page count or an
	 * IOException occurs; the finally block closes the document on every path, including those
	 * early returns.
	 */
	public boolean extract(File pdfFile, int pageNumber, File csvFile) {
		Integer numberOfPages = null;
		PDDocument pdDocument = null;
		PDPage pdPage = null;
		try {
			pdDocument = PDDocument.load(pdfFile);
			numberOfPages = pdDocument.getNumberOfPages();
			if (pageNumber > numberOfPages) {
				System.out.println("Page Number > Number of Pages!");
				return false;
			}
			if (pageNumber < 1) {
				System.out.println("Page Number < 1!");
				return false;
			}
			// Callers number pages from 1, while PDFBox's page list is indexed from 0.
			pdPage = pdDocument.getDocumentCatalog().getPages().get(pageNumber - 1);
			PdfHighlighter highlighter = new PdfHighlighter(pdPage, 1);
			List<TextPosition> positions = highlighter.getPositions();
			// Passed to each IQCTextPosition so the row's direction is relative to the page
			// rotation.
			int r = pdPage.getRotation();
			String csv = "";
			for (TextPosition p : positions) {
				IQCTextPosition iqcTp = new IQCTextPosition(p, r);
				String chrdat = iqcTp.toString();
				// Rows are joined by CRLF with no break after the last one; a page without glyphs
				// writes an empty file.
				if (csv.length() > 0) {
					csv += "\r\n";
				}
				csv += chrdat;
			}
			// getBytes uses the platform default charset.
			Files.write(csvFile.toPath(), csv.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (pdDocument != null) {
				try {
					pdDocument.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}

	public void png(File pdfFile, int from, int to, File imageFile) {
		for (int p = from; p <= to; p++) {
			png(pdfFile, p, appendNumber(imageFile, p));
		}
	}

	/**
	 * Same page loop as extract(File, File): it ends after the counted last page or after the
	 * first page that returns false.
	 */
	public void png(File pdfFile, File imageFile) {
		Integer numberOfPages = null;
		PDDocument pdDocument = null;
		try {
			pdDocument = PDDocument.load(pdfFile);
			numberOfPages = pdDocument.getNumberOfPages();
			pdDocument.close();
		} catch (Exception e) {
		}

		int p = 1;
		boolean ok = true;
		while (ok) {
			ok = png(pdfFile, p, appendNumber(imageFile, p));
			if (numberOfPages != null && p == numberOfPages.intValue()) {
				System.out.println("Finished");
				ok = false;
				break;
			}
			p++;
		}
	}

	/**
	 * Draws the page's glyph text onto a white canvas instead of rendering the PDF; returns false
	 * under the same conditions as extract.
	 */
	public boolean png(File pdfFile, int pageNumber, File imageFile) {
		Integer numberOfPages = null;
		PDDocument pdDocument = null;
		PDPage pdPage = null;
		float maxX = 0;
		float maxY = 0;

		// Pixels per PDF unit; glyph positions, canvas size and font size are all multiplied by
		// it.
		float scale = 4;
		try {
			pdDocument = PDDocument.load(pdfFile);
			numberOfPages = pdDocument.getNumberOfPages();
			if (pageNumber > numberOfPages) {
				System.out.println("Page Number > Number of Pages!");
				return false;
			}
			if (pageNumber < 1) {
				System.out.println("Page Number < 1!");
				return false;
			}
			pdPage = pdDocument.getDocumentCatalog().getPages().get(pageNumber - 1);
			PdfHighlighter highlighter = new PdfHighlighter(pdPage, 1);
			List<TextPosition> positions = highlighter.getPositions();
			int r = pdPage.getRotation();
			for (TextPosition p : positions) {
				new IQCTextPosition(p, r);
				// The canvas spans from the origin to the largest glyph x and y.
				if (p.getX() > maxX) {
					maxX = p.getX();
				}
				if (p.getY() > maxY) {
					maxY = p.getY();
				}
			}

			// Adds a 50-unit margin before scaling, e.g. a largest x of 550 gives a width of
			// (550+50)*4 = 2400 pixels.
			maxX += 50;
			maxY += 50;
			BufferedImage image = new BufferedImage((int) (maxX * scale), (int) (maxY * scale), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, (int) (maxX * scale), (int) (maxY * scale));

			for (TextPosition p : positions) {
				// The AWT font is looked up by the PDF font's name with "PDTrueTypeFont" and
				// leading spaces removed; a name containing BOLD in any case gets the bold style.
				String font = p.getFont().getName();
				font = font.replaceAll("PDTrueTypeFont", "");
				// 1.5 times the glyph height at scale 4, e.g. height 7 gives 42, which is cast to
				// an int point size.
				float fontSize = 1.5F * p.getHeight() * scale;
				while (font.startsWith(" ")) {
					font = font.substring(1);
				}
				g.setColor(Color.BLACK);
				if (font.toUpperCase().contains("BOLD")) {
					g.setFont(new Font(font, Font.BOLD, (int) fontSize));
				} else {
					g.setFont(new Font(font, Font.PLAIN, (int) fontSize));
				}
				// The angle is the negated direction relative to the page rotation, in radians:
				// direction 90 on an unrotated page turns the text by -π/2.
				rotateText(p.getUnicode(), -(float) Math.toRadians(p.getDir() - r), p.getX() * scale, p.getY() * scale, g);
			}

			ImageIO.write(image, "png", imageFile);

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (pdDocument != null) {
				try {
					pdDocument.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}

	/**
	 * Inserts a hyphen and the page number, zero-padded to at least three digits, before the last
	 * dot of the path: out.png with 7 gives out-007.png, and with 1234 gives out-1234.png.
	 */
	private File appendNumber(File file, int n) {
		String name = file.getPath();
		String left = name.substring(0, name.lastIndexOf("."));
		String right = name.substring(name.lastIndexOf("."));
		String num = String.valueOf(n);
		while (num.length() < 3) {
			num = "0" + num;
		}
		String newFilename = left + "-" + num + right;
		return new File(newFilename);
	}

	/**
	 * Draws text with its baseline origin at (x, y), rotated by angle radians about that point.
	 * The graphics transform is first composed with translate-then-rotate and afterwards with the
	 * inverse (rotate back, then translate back), which returns g1 to its earlier transform so the
	 * next glyph is not offset by this one.
	 */
	public static void rotateText(String text, float angle, float x, float y, Graphics2D g1) {
		AffineTransform af = new AffineTransform();
		af.translate(x, y);
		af.rotate(angle);
		// Text is laid out with an identity transform, no antialiasing and integer metrics.
		FontRenderContext renderContext = new FontRenderContext(null, false, false);

		g1.transform(af);

		TextLayout layout = new TextLayout(text, g1.getFont(), renderContext);
		layout.draw(g1, 0, 0);
		AffineTransform af2 = new AffineTransform();
		af2.rotate(-angle);
		af2.translate(-x, -y);
		g1.transform(af2);

	}

}
