package co.com.garribex.PDFUtils.utils;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Clase que almacena las propiedades acerca de la firma digital de un documento
 * PDF
 * 
 * 
 */

public class PDFDigitalHashDocument {

	private String idHashDocument;
	private byte[] hashDocumentBytes;
	/**
	 * Package-private so that getHashes can store the appearance it prepared. The constructor
	 * accepts any value here, including null.
	 */
	PdfSignatureAppearance sap;
	/** The stream that sap writes the document to; joinPDF reads the signed PDF from it. */
	ByteArrayOutputStream signedPDF;
	private String location;
	private String reason;
	
	public PDFDigitalHashDocument(String idHashDocument, byte[] hashDocumentBytes,
			PdfSignatureAppearance sap,
			String reason, String location)
			throws Exception {
		// Parses the bytes only to reject a non-PDF early. The reader is discarded, and signing
		// parses the bytes again. An IOException becomes a plain Exception carrying its message.
		try {
			new PdfReader(hashDocumentBytes);
		} catch (IOException e) {
			throw new Exception("Error en lectura de archivo PDF, formato invalido: " + e.getMessage());
		}
		
		setIdHashDocument(idHashDocument);
		setHashDocumentBytes(hashDocumentBytes);
		this.sap = sap;
		setReason(reason);
		setLocation(location);
	}

	/**
	 * setIdHashDocument
	 * 
	 * @param idHashDocument
	 *            idHashDocument
	 */
	public void setIdHashDocument(String idHashDocument) {
		this.idHashDocument = idHashDocument;
	}

	/**
	 * getIdHashDocument
	 * 
	 * @return String
	 */
	public String getIdHashDocument() {
		return idHashDocument;
	}

	/**
	 * setHashDocumentBytes
	 * 
	 * @param hashDocumentBytes
	 *            hashDocumentBytes
	 */
	public void setHashDocumentBytes(byte[] hashDocumentBytes) {
		this.hashDocumentBytes = hashDocumentBytes;
	}

	/**
	 * getHashDocumentBytes
	 * 
	 * @return byte[]
	 */
	public byte[] getHashDocumentBytes() {
		return hashDocumentBytes;
	}

	/**
	 * setLocation
	 * 
	 * @param location
	 *            location
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * getLocation
	 * 
	 * @return String
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * setReason
	 * 
	 * @param reason
	 *            reason
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * getReason
	 * 
	 * @return String
	 */
	public String getReason() {
		return reason;
	}

}
