/*
 * Runs the PDF converters end to end: each test builds a PDF from bytes, reads it back with
 * iText's PdfReader, and checks metadata, page size, text, or the images that a content parser
 * finds. Sizes are in points: 595 by 842 is A4 portrait, 842 by 595 is A4 landscape, and LETTER is
 * 612 wide.
 */
package co.com.garribex.PDFUtils.converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.com.garribex.PDFUtils.converters.pdfAttributes.PDFPageOrientation;
import co.com.garribex.PDFUtils.exception.PageSizeException;
import co.com.garribex.PDFUtils.utils.PDFDigitalSignUtils;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ConvertersTest {

	@Test
	public void txtWithMetadataMarginsAndLandscape() throws Exception {
		Txt2PDF converter = new Txt2PDF("Hola mundo".getBytes());
		converter.configMetaData("Titulo", "Asunto", "claves", "Creador", "Autor");
		// Only the first value, 100, is checked below, as the distance where the text starts; the
		// other three margins are not asserted.
		converter.configMargins(100, 50, 60, 70);
		converter.configPageOrientation(PDFPageOrientation.LANDSCAPE);
		PdfReader reader = new PdfReader(converter.convert());

		assertEquals("Titulo", reader.getInfo().get("Title"));
		assertEquals("Autor", reader.getInfo().get("Author"));
		// getPageSizeWithRotation applies the page's rotation, so landscape reads as 842 wide and
		// 595 high however the page is stored.
		assertEquals(842f, reader.getPageSizeWithRotation(1).getWidth(), 0.1f);
		assertEquals(595f, reader.getPageSizeWithRotation(1).getHeight(), 0.1f);
		assertEquals("Hola mundo", PdfTextExtractor.getTextFromPage(reader, 1));
		// Index 1 of an iText Vector is the y coordinate, so this collects the y at which each
		// text chunk's baseline starts.
		final List<Float> starts = new ArrayList<Float>();
		new PdfReaderContentParser(reader).processContent(1, new RenderListener() {
			public void renderText(TextRenderInfo info) { starts.add(info.getBaseline().getStartPoint().get(1)); }
			public void renderImage(ImageRenderInfo info) { }
			public void beginTextBlock() { }
			public void endTextBlock() { }
		});
		// The landscape page is drawn rotated: its left margin runs along the y axis of the user space.
		assertEquals(100f, starts.get(0), 0.1f);
	}

	@Test
	public void orientationSetAgainOrBack() throws Exception {
		Txt2PDF converter = new Txt2PDF("x".getBytes());
		converter.configPageOrientation(PDFPageOrientation.LANDSCAPE);
		// Setting LANDSCAPE twice checks that the orientation is set rather than toggled: a toggle
		// would swap the 842 width back to 595.
		converter.configPageOrientation(PDFPageOrientation.LANDSCAPE);
		assertEquals(842f, converter.getDocument().getPageSize().getWidth(), 0.1f);
		converter.configPageOrientation(PDFPageOrientation.PORTRAIT);
		// Going back to PORTRAIT must give a 595-point width again in the written file, not just
		// in the Document.
		assertEquals(595f, new PdfReader(converter.convert()).getPageSizeWithRotation(1).getWidth(), 0.1f);
	}

	@Test
	public void wordBytesBecomeText() throws Exception {
		// Word2PDF is given plain text bytes, and the test expects the same words back from page
		// 1.
		PdfReader reader = new PdfReader(new Word2PDF("Hoja de vida".getBytes()).convert());
		assertEquals("Hoja de vida", PdfTextExtractor.getTextFromPage(reader, 1));
	}

	@Test
	public void imageWithStandardPageSize() throws Exception {
		Image2PDF converter = new Image2PDF(PDFDigitalSignUtils.getBytesFromFile("image/signImage.gif"));
		// The size is chosen by name and then applied to the converter's Document with
		// executeConfig before convert writes the file; LETTER must come out 612 points wide.
		converter.getPageSize().setStandardPDFPageSize("LETTER");
		converter.getPageSize().executeConfig(converter.getDocument());
		PdfReader reader = new PdfReader(converter.convert());
		assertEquals(612f, reader.getPageSize(1).getWidth(), 0.1f);
		// Every image drawn on page 1 is collected; the GIF must be drawn exactly once.
		final List<Object> images = new ArrayList<Object>();
		new PdfReaderContentParser(reader).processContent(1, new RenderListener() {
			public void renderText(TextRenderInfo info) { }
			public void renderImage(ImageRenderInfo info) { images.add(info); }
			public void beginTextBlock() { }
			public void endTextBlock() { }
		});
		assertEquals(1, images.size());
	}

	@Test(expected = PageSizeException.class)
	public void unknownStandardPageSize() throws Exception {
		// Empty content is enough here, because the unknown size name "A99" is expected to throw
		// PageSizeException before anything is converted.
		new Txt2PDF(new byte[0]).getPageSize().setStandardPDFPageSize("A99");
	}
}
