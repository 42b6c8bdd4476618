package co.com.garribex.PDFUtils.utils;

import java.util.Date;

/**
 * Clase que almacena las propiedades acerca de la firma digital de un documento
 * PDF
 * 
 * 
 */
public class PDFSignerInfo {

	/**
	 * All setters are package-private, so only code in co.com.garribex.PDFUtils.utils can fill
	 * an instance. Other packages see it read-only through the public getters.
	 */
	private String signatureName;
	/**
	 * Boolean fields are wrappers, so each one stays null until its setter runs. Callers must tell
	 * null apart from false.
	 */
	private Boolean documentModified;
	private String ciudad;
	private String cedula;
	private String nit;
	private String firmante;
	private String eMail;
	/**
	 * Dates are stored and returned as the same objects. A caller that changes a returned Date
	 * changes this instance too.
	 */
	private Date fechaFirma;
	private String cargo;
	/**
	 * Nothing in this class derives isValidNow or isRevoked from these dates. They agree only if
	 * the code that fills the instance sets them consistently.
	 */
	private Date notAfter;
	private Date notBefore;
	private Boolean isValidNow;
	private Boolean isRevoked;

	/**
	 * setSignatureName
	 * 
	 * @param signatureName
	 *            signatureName
	 */
	void setSignatureName(String signatureName) {
		this.signatureName = signatureName;
	}

	/**
	 * getSignatureName
	 * 
	 * @return String
	 */
	public String getSignatureName() {
		return signatureName;
	}

	/**
	 * setDocumentModified
	 * 
	 * @param documentModified
	 *            documentModified
	 */
	void setDocumentModified(Boolean documentModified) {
		this.documentModified = documentModified;
	}

	/**
	 * getDocumentModified
	 * 
	 * @return Boolean
	 */
	public Boolean getDocumentModified() {
		return documentModified;
	}

	/**
	 * setCiudad
	 * 
	 * @param ciudad
	 *            ciudad
	 */
	void setCiudad(String ciudad) {
		this.ciudad = ciudad;
	}

	/**
	 * getCiudad
	 * 
	 * @return String
	 */
	public String getCiudad() {
		return ciudad;
	}

	/**
	 * setCedula
	 * 
	 * @param cedula
	 *            cedula
	 */
	void setCedula(String cedula) {
		this.cedula = cedula;
	}

	/**
	 * getCedula
	 * 
	 * @return String
	 */
	public String getCedula() {
		return cedula;
	}

	/**
	 * setNit
	 * 
	 * @param nit
	 *            nit
	 */
	void setNit(String nit) {
		this.nit = nit;
	}

	/**
	 * getNit
	 * 
	 * @return String
	 */
	public String getNit() {
		return nit;
	}

	/**
	 * setFirmante
	 * 
	 * @param firmante
	 *            firmante
	 */
	void setFirmante(String firmante) {
		this.firmante = firmante;
	}

	/**
	 * getFirmante
	 * 
	 * @return String
	 */
	public String getFirmante() {
		return firmante;
	}

	/**
	 * seteMail
	 * 
	 * @param eMail
	 *            eMail
	 */
	void seteMail(String eMail) {
		this.eMail = eMail;
	}

	/**
	 * geteMail
	 * 
	 * @return String
	 */
	public String geteMail() {
		return eMail;
	}

	/**
	 * setFechaFirma
	 * 
	 * @param fechaFirma
	 *            fechaFirma
	 */
	void setFechaFirma(Date fechaFirma) {
		this.fechaFirma = fechaFirma;
	}

	/**
	 * getFechaFirma
	 * 
	 * @return Date
	 */
	public Date getFechaFirma() {
		return fechaFirma;
	}

	/**
	 * setCargo
	 * 
	 * @param cargo
	 *            cargo
	 */
	void setCargo(String cargo) {
		this.cargo = cargo;
	}

	/**
	 * getCargo
	 * 
	 * @return String
	 */
	public String getCargo() {
		return cargo;
	}

	/**
	 * setNotAfter
	 * 
	 * @param notAfter
	 *            notAfter
	 */
	void setNotAfter(Date notAfter) {
		this.notAfter = notAfter;
	}

	/**
	 * getNotAfter
	 * 
	 * @return Date
	 */
	public Date getNotAfter() {
		return notAfter;
	}

	/**
	 * setNotBefore
	 * 
	 * @param notBefore
	 *            notBefore
	 */
	void setNotBefore(Date notBefore) {
		this.notBefore = notBefore;
	}

	/**
	 * getNotBefore
	 * 
	 * @return Date
	 */
	public Date getNotBefore() {
		return notBefore;
	}

	/**
	 * setIsValidNow
	 * 
	 * @param isValidNow
	 *            isValidNow
	 */
	void setIsValidNow(Boolean isValidNow) {
		this.isValidNow = isValidNow;
	}

	/**
	 * getIsValidNow
	 * 
	 * @return Boolean
	 */
	public Boolean getIsValidNow() {
		return isValidNow;
	}

	/**
	 * setIsRevoked
	 * 
	 * @param isRevoked
	 *            isRevoked
	 */
	void setIsRevoked(Boolean isRevoked) {
		this.isRevoked = isRevoked;
	}

	/**
	 * getIsRevoked
	 * 
	 * @return Boolean
	 */
	public Boolean getIsRevoked() {
		return isRevoked;
	}

}
