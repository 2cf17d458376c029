/*
 * Holds one glyph's text, character code, position, font, size and direction as plain fields,
 * filled either from a PDFBox TextPosition or by parsing one comma-separated row. toString writes
 * the same seventeen fields in the order the string constructors read them, quoting the text and
 * the font so a comma inside either stays within one token, which lets a row written by toString
 * be parsed back by the string constructors. The constructors that take a rotation subtract it
 * from the direction, so a glyph whose direction equals the page rotation is stored with direction
 * 0.
 */
package com.rentatix.iqc.render.pdf;

import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.text.TextPosition;

public class IQCTextPosition {
	/**
	 * Text of the glyph; toString wraps it in double quotes so that commas in it survive parsing.
	 */
	private String unicode;
	private int characterCode;
	private float x;
	private float y;
	private float fontSize;
	private float fontSizeInPt;
	private String font;
	private float width;
	private float height;
	private float widthDirAdj;
	private float widthOfSpace;
	private float heightDir;
	private float xScale;
	private float yScale;
	/**
	 * Direction in degrees; the two-argument constructors store it reduced by the page rotation.
	 */
	private float dir;
	private float xDirAdj;
	private float yDirAdj;

	public IQCTextPosition() {

	}

	/**
	 * Parses a row in toString's layout. Tokens are split on commas, except that a token opening
	 * with a double quote runs to the next quote-comma pair, so its quotes are stripped and any
	 * inner commas are kept: for "A",65,72.0,... the tokens start A, 65, 72.0. A row with fewer
	 * than seventeen tokens makes a get throw IndexOutOfBoundsException, and a non-numeric field
	 * throws NumberFormatException.
	 */
	public IQCTextPosition(String dat) {
		List<String> tokens = new ArrayList<>();
		String delimiter = ",";
		while (dat.length() > 0) {
			// The quote-comma delimiter lasts for this one token only; it goes back to a plain
			// comma once the token is cut off.
			if (dat.startsWith("\"")) {
				dat = dat.substring(1);
				delimiter = "\",";
			}
			int t = dat.indexOf(delimiter);
			if (t >= 0) {
				String token = dat.substring(0, t);
				tokens.add(token);
				dat = dat.substring(t + delimiter.length());
				delimiter = ",";
			} else {
				// No delimiter left, so the whole remainder becomes the final field and the loop
				// ends.
				String token = dat.substring(0);
				tokens.add(token);
				dat = "";
			}
		}
		setUnicode(tokens.get(0));
		setCharacterCode(Integer.parseInt(tokens.get(1)));
		setX(Float.parseFloat(tokens.get(2)));
		setY(Float.parseFloat(tokens.get(3)));
		setFontSize(Float.parseFloat(tokens.get(4)));
		setFontSizeInPt(Float.parseFloat(tokens.get(5)));
		setFont(tokens.get(6));
		// Only one extra piece is rejoined; after the removal the numeric fields sit at indices 7
		// to 16 again.
		try {
			Float.parseFloat(tokens.get(7));
		} catch (NumberFormatException e) {
			/*
			 * a comma inside the font name split it into two tokens; rejoin
			 * them
			 */
			setFont(tokens.get(6) + " " + tokens.get(7));
			tokens.remove(7);
		}
		setWidth(Float.parseFloat(tokens.get(7)));
		setHeight(Float.parseFloat(tokens.get(8)));
		setWidthDirAdj(Float.parseFloat(tokens.get(9)));
		setWidthOfSpace(Float.parseFloat(tokens.get(10)));
		setHeightDir(Float.parseFloat(tokens.get(11)));
		setXScale(Float.parseFloat(tokens.get(12)));
		setYScale(Float.parseFloat(tokens.get(13)));
		setDir(Float.parseFloat(tokens.get(14)));
		setXDirAdj(Float.parseFloat(tokens.get(15)));
		setYDirAdj(Float.parseFloat(tokens.get(16)));
	}

	/**
	 * Parses exactly like the one-argument constructor, except that the direction field is reduced
	 * by pageRotation, e.g. a stored 90 with rotation 90 gives 0.
	 */
	public IQCTextPosition(String dat, float pageRotation) {
		List<String> tokens = new ArrayList<>();
		String delimiter = ",";
		while (dat.length() > 0) {
			if (dat.startsWith("\"")) {
				dat = dat.substring(1);
				delimiter = "\",";
			}
			int t = dat.indexOf(delimiter);
			if (t >= 0) {
				String token = dat.substring(0, t);
				tokens.add(token);
				dat = dat.substring(t + delimiter.length());
				delimiter = ",";
			} else {
				String token = dat.substring(0);
				tokens.add(token);
				dat = "";
			}
		}
		setUnicode(tokens.get(0));
		setCharacterCode(Integer.parseInt(tokens.get(1)));
		setX(Float.parseFloat(tokens.get(2)));
		setY(Float.parseFloat(tokens.get(3)));
		setFontSize(Float.parseFloat(tokens.get(4)));
		setFontSizeInPt(Float.parseFloat(tokens.get(5)));
		setFont(tokens.get(6));
		try {
			Float.parseFloat(tokens.get(7));
		} catch (NumberFormatException e) {
			/*
			 * a comma inside the font name split it into two tokens; rejoin
			 * them
			 */
			setFont(tokens.get(6) + " " + tokens.get(7));
			tokens.remove(7);
		}
		setWidth(Float.parseFloat(tokens.get(7)));
		setHeight(Float.parseFloat(tokens.get(8)));
		setWidthDirAdj(Float.parseFloat(tokens.get(9)));
		setWidthOfSpace(Float.parseFloat(tokens.get(10)));
		setHeightDir(Float.parseFloat(tokens.get(11)));
		setXScale(Float.parseFloat(tokens.get(12)));
		setYScale(Float.parseFloat(tokens.get(13)));
		setDir(Float.parseFloat(tokens.get(14)) - pageRotation);
		setXDirAdj(Float.parseFloat(tokens.get(15)));
		setYDirAdj(Float.parseFloat(tokens.get(16)));
	}

	/**
	 * Copies the fields straight from PDFBox; only the first of the glyph's character codes is
	 * kept, and the font is stored as its toString text.
	 */
	public IQCTextPosition(TextPosition p) {
		setUnicode(p.getUnicode());
		setCharacterCode(p.getCharacterCodes()[0]);
		setX(p.getX());
		setY(p.getY());
		setFontSize(p.getFontSize());
		setFontSizeInPt(p.getFontSizeInPt());
		setFont(p.getFont().toString());
		setWidth(p.getWidth());
		setHeight(p.getHeight());
		setWidthDirAdj(p.getWidthDirAdj());
		setWidthOfSpace(p.getWidthOfSpace());
		setHeightDir(p.getHeightDir());
		setXScale(p.getXScale());
		setYScale(p.getYScale());
		setDir(p.getDir());
		setXDirAdj(p.getXDirAdj());
		setYDirAdj(p.getYDirAdj());
	}

	/**
	 * Same copy, but the direction is taken relative to pageRotation; ExtractText passes
	 * PDPage.getRotation() here.
	 */
	public IQCTextPosition(TextPosition p, float pageRotation) {
		setUnicode(p.getUnicode());
		setCharacterCode(p.getCharacterCodes()[0]);
		setX(p.getX());
		setY(p.getY());
		setFontSize(p.getFontSize());
		setFontSizeInPt(p.getFontSizeInPt());
		setFont(p.getFont().toString());
		setWidth(p.getWidth());
		setHeight(p.getHeight());
		setWidthDirAdj(p.getWidthDirAdj());
		setWidthOfSpace(p.getWidthOfSpace());
		setHeightDir(p.getHeightDir());
		setXScale(p.getXScale());
		setYScale(p.getYScale());
		setDir(p.getDir() - pageRotation);
		setXDirAdj(p.getXDirAdj());
		setYDirAdj(p.getYDirAdj());
	}

	@Override
	public String toString() {
		String chrdat = "";
		chrdat += "\"" + getUnicode() + "\"";
		chrdat += "," + getCharacterCode();
		chrdat += "," + getX();
		chrdat += "," + getY();
		chrdat += "," + getFontSize();
		chrdat += "," + getFontSizeInPt();

		String fnt = getFont();
		// Each comma in the font name becomes a '+', so the font token holds no comma:
		// "Arial,Bold" splits into Arial and Bold and is joined as "Arial+Bold".
		String[] fontPieces = fnt.split(",");
		String joinedFont = "";
		for (int i = 0; i < fontPieces.length; i++) {
			joinedFont += fontPieces[i];
			joinedFont += "+";
		}

		// Drops the '+' appended after the last piece.
		String fontName = joinedFont.substring(0, joinedFont.length() - 1);
		chrdat += ",\"" + fontName + "\"";
		chrdat += "," + getWidth();
		chrdat += "," + getHeight();
		chrdat += "," + getWidthDirAdj();
		chrdat += "," + getWidthOfSpace();
		chrdat += "," + getHeightDir();
		chrdat += "," + getXScale();
		chrdat += "," + getYScale();
		chrdat += "," + getDir();
		chrdat += "," + getXDirAdj();
		chrdat += "," + getYDirAdj();
		return chrdat;
	}

	public String getUnicode() {
		return unicode;
	}

	public void setUnicode(String unicode) {
		this.unicode = unicode;
	}

	public int getCharacterCode() {
		return characterCode;
	}

	public void setCharacterCode(int characterCode) {
		this.characterCode = characterCode;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getFontSize() {
		return fontSize;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	public float getFontSizeInPt() {
		return fontSizeInPt;
	}

	public void setFontSizeInPt(float fontSizeInPt) {
		this.fontSizeInPt = fontSizeInPt;
	}

	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getWidthDirAdj() {
		return widthDirAdj;
	}

	public void setWidthDirAdj(float widthDirAdj) {
		this.widthDirAdj = widthDirAdj;
	}

	public float getWidthOfSpace() {
		return widthOfSpace;
	}

	public void setWidthOfSpace(float widthOfSpace) {
		this.widthOfSpace = widthOfSpace;
	}

	public float getHeightDir() {
		return heightDir;
	}

	public void setHeightDir(float heightDir) {
		this.heightDir = heightDir;
	}

	public float getXScale() {
		return xScale;
	}

	public void setXScale(float xScale) {
		this.xScale = xScale;
	}

	public float getYScale() {
		return yScale;
	}

	public void setYScale(float yScale) {
		this.yScale = yScale;
	}

	public float getDir() {
		return dir;
	}

	public void setDir(float dir) {
		this.dir = dir;
	}

	public float getXDirAdj() {
		return xDirAdj;
	}

	public void setXDirAdj(float xDirAdj) {
		this.xDirAdj = xDirAdj;
	}

	public float getYDirAdj() {
		return yDirAdj;
	}

	public void setYDirAdj(float yDirAdj) {
		this.yDirAdj = yDirAdj;
	}

}
