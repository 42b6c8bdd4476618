package co.com.garribex.PDFUtils.converters.pdfAttributes;

import com.itextpdf.text.Document;

/**
 * Holds the information fields that executeConfig writes into a Document. The factory calls
 * executeConfig from its constructor and again from each configMetaData.
 */
public class PDFMetaData {
	
	public final static String DEFAULT_DOCUMENT_CREATOR = "Example Company";
	
	//Titulo del Documento
	private String title;
	
	//Asunto del Documento
	private String subject;
	
	//Palabras Claves del Documento.
	private String keywords;
	
	//Creador del documento
	private String creator;
	
	//Autor del documento
	private String autor;
	
	/**
	 * The values are stored as given, with no checks; null or empty strings are passed on to the
	 * document unchanged.
	 */
	public PDFMetaData(String title, String subject, String keywords, String creator, String autor){
		super();
		this.title = title;
		this.subject = subject;
		this.keywords = keywords;
		this.creator = creator;
		this.autor = autor;
	}
	
	/**
	 * Defaults: empty title, subject and keywords, with both creator and autor set to
	 * DEFAULT_DOCUMENT_CREATOR.
	 */
	public PDFMetaData(){
		super();
		this.title = "";
		this.subject = "";
		this.keywords = "";
		this.creator = DEFAULT_DOCUMENT_CREATOR;
		this.autor = DEFAULT_DOCUMENT_CREATOR;
	}

	/**
	 * Descripción: Nombre del Autor del Documento
	 * @return El nombre del campo que contiene el autor del procesos en curso
	 */
	public String getAutor() {
		return autor;
	}
	
	/**
	 * Descripción: es el nombre de la persona que creó el documento
	 * @return Nombre de la persona que creo el documento 
	 */
	public String getCreator() {
		return creator;
	}
	
	
	/**
	 * Descripción: Son las palabras clave asociadas con el documento. Presumiblemente, por (pero no necesariamente tienen que ser) en el Subject.
	 * @return keywords palabras clave del documento
	 */
	public String getKeywords() {
		return keywords;
	}
	
	/**
	 * Descripción: Describe el tema del contenido del documento
	 * @return subject Asunto Relacionado con el documento
	 */
	public String getSubject() {
		return subject;
	}
	
	/**
	 * Descripción: es el nombre del documento.
	 * @return título del documento
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * Descripción: Nombre del Autor del Documento
	 * @param autor El nombre del campo que contiene el autor del procesos en curso
	 */
	public void setAutor(String autor) {
		this.autor = autor;
	}
	
	/**
	 * Descripción: es el nombre de la persona que creó el documento
	 * @param creator Nombre de la persona que creo el documento 
	 */
	public void setCreator(String creator) {
		this.creator = creator;
	}
	
	/**
	 * Descripción: Son las palabras clave asociadas con el documento. Presumiblemente, por (pero no necesariamente tienen que ser) en el Subject.
	 * @param keywords palabras clave del documento
	 */
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	
	/**
	 * Descripción: Describe el tema del contenido del documento
	 * @param subject Asunto Relacionado con el documento
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	/**
	 * Descripción: es el nombre del documento.
	 * @param title título del documento
	 */
	public void setTitle(String title) {
		this.title = title;
	}	
	
	/**
	 * Every call adds its entries to the document again. Nothing here removes entries added by an
	 * earlier call.
	 */
	public void executeConfig(Document document){
		document.addTitle(title);
		document.addSubject(subject);
		document.addKeywords(keywords);
		// The constant is added first, so the configured creator, added after it, is the one kept.
		document.addCreator(DEFAULT_DOCUMENT_CREATOR);
		document.addCreator(creator);
		document.addAuthor(autor);
		// The creation date is taken at the moment of each call, not once per instance.
		document.addCreationDate();
	}

}
