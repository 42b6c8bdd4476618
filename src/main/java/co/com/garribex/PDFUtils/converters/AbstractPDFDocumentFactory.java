package co.com.garribex.PDFUtils.converters;

import co.com.garribex.PDFUtils.converters.pdfAttributes.PDFMargins;
import co.com.garribex.PDFUtils.converters.pdfAttributes.PDFMetaData;
import co.com.garribex.PDFUtils.converters.pdfAttributes.PDFPageOrientation;
import co.com.garribex.PDFUtils.converters.pdfAttributes.PDFPageSize;

import com.itextpdf.text.Document;

/**
 * Holds one iText Document and the attribute objects that configure it. Each config method first
 * updates its attribute object and then pushes the values onto that same Document.
 */
public abstract class AbstractPDFDocumentFactory{
	
	//Objeto Que contiene EL contenido PDF por crear
	private Document document;
	
	//Atributo que contiene la clase a tratar los margenes del documento PDf resultado de la conversión
	private PDFMargins margins;
	
	//Atributo que contiene el conjunto de metadatos incluidos en el PDF resultado de la conversión
	private PDFMetaData metaData;
	
	//Atributo que contiene la Clase encargada de Referenciar la 
	//Orientación del Contenido del PDF desarrollado
	private PDFPageOrientation pageOrientation;
	
	//Atributo que contiene la Clase encargada de Referenciar el Tamaño del la página del PDF por desarrollar
	private PDFPageSize pageSize;
	
	/**
	 * pageSize must exist before pageOrientation, because the orientation keeps this same
	 * PDFPageSize instance and rotates it in place. Both objects call setPageSize on the document;
	 * orientation runs last, so its rectangle is the one applied.
	 */
	public AbstractPDFDocumentFactory(){
		this.document = new Document();
		this.margins  = new PDFMargins();
		this.metaData = new PDFMetaData();
		this.pageSize = new PDFPageSize();
		this.pageOrientation = new PDFPageOrientation(pageSize);
		this.margins.executeConfig(document);
		this.metaData.executeConfig(document);
		this.pageSize.executeConfig(document);
		this.pageOrientation.executeConfig(document);		
	}
	

	public Document getDocument() {
		return document;
	}


	public PDFMargins getMargins() {
		return margins;
	}


	public PDFMetaData getMetaData() {
		return metaData;
	}


	public PDFPageOrientation getPageOrientation() {
		return pageOrientation;
	}


	public PDFPageSize getPageSize() {
		return pageSize;
	}


	/**
	 * Swapping the document does not reapply margins, metadata or size; only the config methods
	 * push settings onto the current document.
	 */
	public void setDocument(Document document) {
		this.document = document;
	}


	public void setMargins(PDFMargins margins) {
		this.margins = margins;
	}


	public void setMetaData(PDFMetaData metaData) {
		this.metaData = metaData;
	}


	public void setPageOrientation(PDFPageOrientation pageOrientation) {
		this.pageOrientation = pageOrientation;
	}


	public void setPageSize(PDFPageSize pageSize) {
		this.pageSize = pageSize;
	}


	/**
	 * Arguments are left, right, top, bottom. Settings are pushed onto the document at once, so
	 * call this before convert() opens it.
	 */
	public void configMargins(float marginLeft, float marginRight, float marginTop, float marginBottom){
		margins.setMarginBottom(marginBottom);
		margins.setMarginLeft(marginLeft);
		margins.setMarginRight(marginRight);
		margins.setMarginTop(marginTop);
		margins.executeConfig(document);
	}


	/**
	 * Argument order is title, subject, keywords, creator, autor. The values are added to the
	 * document again on every call.
	 */
	public void configMetaData(String title, String subject, String keywords, String creator, String autor){
		metaData.setAutor(autor);
		metaData.setCreator(creator);
		metaData.setKeywords(keywords);
		metaData.setSubject(subject);
		metaData.setTitle(title);
		metaData.executeConfig(document);
	}


	public void configPageSize(float height, float width){
		pageSize.setHeight(height);
		pageSize.setWidth(width);
		pageSize.executeConfig(document);
	}


	/**
	 * Turning to or from PDFPageOrientation.LANDSCAPE rotates the shared page size. A null
	 * orientation throws NullPointerException from equals().
	 */
	public void configPageOrientation(String orientation){
		pageOrientation.setOrientation(orientation);
		pageOrientation.executeConfig(document);
	}
}
