/*
 * Pairs a document id with the bytes of the signed PDF. joinPDF makes one per document, taking the
 * id from the matching PDFDigitalHashDocument. The constructor goes through the setters, and the
 * getter returns the same array that was stored, not a copy.
 */
package co.com.garribex.PDFUtils.utils;

public class PDFDigitalSignedDocument {

	private String idDocument;
	private byte[] documentSigned;
	
	public PDFDigitalSignedDocument(String idDocument, byte[] documentSigned) {
		setIdDocument(idDocument);
		setDocumentSigned(documentSigned);
	}

	/**
	 * setIdDocument
	 * 
	 * @param idDocument
	 *            idDocument
	 */
	public void setIdDocument(String idDocument) {
		this.idDocument = idDocument;
	}

	/**
	 * getIdDocument
	 * 
	 * @return String
	 */
	public String getIdDocument() {
		return idDocument;
	}
	
	/**
	 * setDocumentSigned
	 * 
	 * @param documentSigned
	 *            documentSigned
	 */
	public void setDocumentSigned(byte[] documentSigned) {
		this.documentSigned = documentSigned;
	}

	/**
	 * getDocumentSigned
	 * 
	 * @return byte[]
	 */
	public byte[] getDocumentSigned() {
		return documentSigned;
	}

}
