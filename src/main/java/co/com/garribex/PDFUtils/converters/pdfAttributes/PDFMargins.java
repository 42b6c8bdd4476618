package co.com.garribex.PDFUtils.converters.pdfAttributes;

import com.itextpdf.text.Document;

/**
 * Descripción: Esta clase contiene los márgenes del documento PDF, en puntos.
 * Por defecto son los del Document de iText (36 puntos cada uno).
 */
public class PDFMargins {

	//Márgenes izquierdo, derecho, superior e inferior del documento
	private float marginLeft = 36;
	private float marginRight = 36;
	private float marginTop = 36;
	private float marginBottom = 36;

	public void setMarginLeft(float marginLeft) {
		this.marginLeft = marginLeft;
	}

	public void setMarginRight(float marginRight) {
		this.marginRight = marginRight;
	}

	public void setMarginTop(float marginTop) {
		this.marginTop = marginTop;
	}

	public void setMarginBottom(float marginBottom) {
		this.marginBottom = marginBottom;
	}

	public void executeConfig(Document document){
		document.setMargins(marginLeft, marginRight, marginTop, marginBottom);
	}
}
