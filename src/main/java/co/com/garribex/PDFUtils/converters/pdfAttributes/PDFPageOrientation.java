package co.com.garribex.PDFUtils.converters.pdfAttributes;

import com.itextpdf.text.Document;

public class PDFPageOrientation {
	
	/**
	 * Orientation values are compared with equals(), so the match is case-sensitive: "Landscape"
	 * leaves the page unrotated.
	 */
	public static String LANDSCAPE = "landscape";
	
	public static String PORTRAIT = "portrait";
	
	//Contiene el Nombre de la Orientación de la Página aplicada al documento PDF
	private String orientation;
	
	//Clase encargada de Manejar el Tamaño de la Página
	private PDFPageSize pdfPageSize;
	
	/**
	 * With LANDSCAPE the shared PDFPageSize is rotated immediately. A null orientation throws
	 * NullPointerException.
	 */
	public PDFPageOrientation(PDFPageSize pdfPageSize, String orientation){
		this.pdfPageSize = pdfPageSize;
		this.orientation = orientation;
		//rotate() devuelve un nuevo rectángulo, por lo que se debe asignar
		if (this.orientation.equals(LANDSCAPE))
			this.pdfPageSize.setCurrentPDFPageSize(this.pdfPageSize.getCurrentPDFPageSize().rotate());
	}
	
	/**
	 * Descripción: Constructor orientado a recibir como argumento el Tamaño de la Página
	 * @param pdfPageSize La clase encargada de manipular el Offset de la página
	 * Observación: La orientación Portrait es la utilizada como defecto.
	 */
	public PDFPageOrientation(PDFPageSize pdfPageSize){
		// PORTRAIT is the default and leaves the page size as it is.
		this.pdfPageSize = pdfPageSize;
		this.orientation = PORTRAIT;
	}
	
	/**
	 * Descripción: Orientación de la Página del Documento PDF
	 */
	public String getOrientation() {
		return orientation;
	}

	public PDFPageSize getPdfPageSize() {
		return pdfPageSize;
	}

	/**
	 * The rectangle current in the shared PDFPageSize is rotated only when the orientation turns
	 * to or from LANDSCAPE; any other value is portrait.
	 */
	public void setOrientation(String orientation) {
		if (orientation.equals(LANDSCAPE) != this.orientation.equals(LANDSCAPE))
			this.pdfPageSize.setCurrentPDFPageSize(this.pdfPageSize.getCurrentPDFPageSize().rotate());
		this.orientation = orientation;
	}

	public void setPdfPageSize(PDFPageSize pdfPageSize) {
		this.pdfPageSize = pdfPageSize;
	}
	
	/**
	 * The rectangle is read from the shared PDFPageSize, so it reflects rotations and
	 * setStandardPDFPageSize changes made through that object.
	 */
	public void executeConfig(Document document){
		document.setPageSize(this.pdfPageSize.getCurrentPDFPageSize());
	}
	
}
