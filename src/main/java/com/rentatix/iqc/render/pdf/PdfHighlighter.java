/*
 * Collects every glyph PDFBox reports for one page into a list, as a side effect of construction:
 * the constructor calls process, which runs PDFTextStripper.processPage, and the stripper calls
 * processTextPosition once per glyph. A page without contents leaves the list empty.
 */
package com.rentatix.iqc.render.pdf;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

public class PdfHighlighter extends PDFTextStripper {
	private PDPage page;
	private List<TextPosition> positions = new ArrayList<TextPosition>();
	private String allText = "";
	private float scale;
	private int centerX = -1;
	private int centerY = -1;

	public PdfHighlighter(PDPage page, float scale) throws IOException {
		this.page = page;
		this.scale = scale;
		process();
	}

	private void process() throws IOException {
		if (page.hasContents()) {
			// The stripper also writes the page's text, which is not needed here.
			output = new StringWriter();
			processPage(page);
		}
	}

	@Override
	protected void processTextPosition(TextPosition text) {
		// getPositions returns this same list, so callers see and may change it.
		positions.add(text);
		allText += text.toString();
	}

	public int getCenterX() {
		return centerX;
	}

	public int getCenterY() {
		return centerY;
	}

	public List<TextPosition> getPositions() {
		return positions;
	}
	
	public void setPositions(List<TextPosition> positions) {
		this.positions = positions;
	}
}
