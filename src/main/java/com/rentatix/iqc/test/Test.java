/*
 * Loads one page of a PDF with PDFBox and reads its text positions through PdfHighlighter. It
 * prints the third glyph's width and y-scale next to its font bounding box scaled to the font
 * size. It then redraws every glyph as AWT text onto a white PNG, enlarged by a fixed scale
 * factor. The image size comes from the largest glyph coordinates plus a margin.
 */
package com.rentatix.iqc.test;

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
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.text.TextPosition;

public class Test {
	
	public static void main(String[] args) {
		String filename = "/home/user/Documents/t2.pdf";
		String testImage = "/home/user/textimg.png";
		int pageNumber = 1;
		File pdfFile = new File(filename);
		Integer numberOfPages = null;
		PDDocument pdDocument = null;
		PDPage pdPage = null;
		float maxX = 0;
		float maxY = 0;
		// Multiplies both the coordinates and the font sizes, so the image is four times the
		// page's text-space size.
		float scale = 4f;
		try {
			pdDocument = PDDocument.load(pdfFile);
			numberOfPages = pdDocument.getNumberOfPages();

			// The page number is 1-based, while the page list below is 0-based.
			if (pageNumber <= numberOfPages && pageNumber >= 1) {
				pdPage = pdDocument.getDocumentCatalog().getPages().get(pageNumber - 1);
				PdfHighlighter highlighter = new PdfHighlighter(pdPage, 1);
				List<TextPosition> positions = highlighter.getPositions();
				// Index 2 assumes the page yields at least three text positions.
				float oldWidth = positions.get(2).getWidthDirAdj();
				float oldHeight = positions.get(2).getYScale();
				System.out.println("\""+positions.get(2).getUnicode()+"\" ");
				System.out.println("Old Width Value :"+oldWidth);
				System.out.println("Old Height Value :"+oldHeight);				
				float thirdFontSize = positions.get(2).getFontSize();
				PDFont thirdFont = positions.get(2).getFont();
				// Bounding-box values are in glyph units, so dividing by 1000 and multiplying by
				// the font size gives text-space units.
				float heightScaled = (thirdFont.getFontDescriptor().getFontBoundingBox().getHeight()/1000)*thirdFontSize;
				float widthScaled = (thirdFont.getFontDescriptor().getFontBoundingBox().getWidth()/1000)*thirdFontSize;
				System.out.println("New Width Value :"+widthScaled);				
				System.out.println("New Height Value :"+heightScaled);				
				
				int rotation = pdPage.getRotation();
				for(TextPosition position : positions ) {
					IQCTextPosition p = new IQCTextPosition(position,rotation);
					p.toString();	
					// Only the largest x and y are tracked, so the canvas starts at the origin.
					if(position.getX()>maxX) {
						maxX=position.getX();
					}
					if(position.getY()>maxY) {
						maxY=position.getY();
					}					
				}
				
				System.out.println("Rendering to "+testImage);
				// Adds a 50-unit margin before scaling; for example, a maximum x of 550 gives an
				// image 2400 pixels wide.
				maxX+=50;
				maxY+=50;
				BufferedImage img = new BufferedImage((int)(maxX*scale), (int)(maxY*scale), BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2d = img.createGraphics();
				// ARGB images start transparent, so the background is filled white first.
				g2d.setColor(Color.WHITE);
				g2d.fillRect(0, 0, (int)(maxX*scale), (int)(maxY*scale));
				
				for(TextPosition p : positions) {
					String fontName = p.getFont().getName();
					// The PDF font name is cleaned up and then used as an AWT font family name,
					// with BOLD in the name selecting the bold style.
					fontName = fontName.replaceAll("PDTrueTypeFont", "");
					// The size comes from the glyph height times 1.5 times the scale, and is
					// truncated to an int below.
					float fontSize = p.getHeight()*1.5f*scale;
					while(fontName.startsWith(" ")) {
						fontName = fontName.substring(1);
					}
					
					// String, angle in radians, x, y, graphics
					g2d.setColor(Color.BLACK);
					
					if(fontName.toUpperCase().contains("BOLD")) {
						g2d.setFont(new Font(fontName, Font.BOLD, (int)fontSize));						
					} else {
						g2d.setFont(new Font(fontName, Font.PLAIN, (int)fontSize));						
					}
					
					// The angle is the text direction relative to the page rotation. It is negated
					// because AWT's y axis points down, so positive angles would otherwise turn
					// clockwise.
					rotateText(p.getUnicode(),  -(float)Math.toRadians(p.getDir()-rotation),	p.getX()*scale,	p.getY()*scale,	g2d);
				}
				ImageIO.write(img, "png", new File(testImage));
				System.out.println("Finished");
			} else if(pageNumber > numberOfPages) {
				System.out.println("Page Number > Number of Pages!");
			} else if(pageNumber < 1) {
				System.out.println("Page Number < 1!");
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the document whether loading or rendering succeeded or
			// failed.
			if (pdDocument != null) {
				try {
					pdDocument.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Moves the origin to (x, y), rotates, draws at the new origin, then applies the inverse steps
	 * in reverse order so the next glyph starts from the previous transform.
	 */
	public static void rotateText(String text, float angle, float x, float y, Graphics2D graphics) {
		AffineTransform transform = new AffineTransform();
		transform.translate(x, y);
		transform.rotate(angle);
		// A null transform with antialiasing and fractional metrics both off, so text is laid out
		// in plain user-space units.
		FontRenderContext renderContext = new FontRenderContext(null, false, false);
		graphics.transform(transform);
		TextLayout layout = new TextLayout(text, graphics.getFont(), renderContext);
		layout.draw(graphics, 0f, 0f);
		AffineTransform inverseTransform = new AffineTransform();
		inverseTransform.rotate(-angle);
		inverseTransform.translate(-x, -y);
		graphics.transform(inverseTransform);
	}
}
