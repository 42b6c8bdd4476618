package co.com.garribex.PDFUtils.sign;

import co.com.garribex.PDFUtils.exception.SignException;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfEncryptor;
import com.itextpdf.text.pdf.PdfReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PDFEncrypt {
	
	// Definimos una serie de variables para el desarrollo, cabe resaltar que la entrada es un byte[]
	private byte[] sourcePDF; // pdf original
	private ByteArrayOutputStream os; // variable en la que se almacenar el pdf cifrado
	private boolean strength; // Bandera para encryptar con llave de 128 o 40 bits true(128),false(40)
	private String userPassword; // el password del usuario
	private String ownerPassword; // el password del owner
	private int permissions; // Los permisos del documento
	
	/**
	 * Constructor de la clase de PDFEncrypt
	 * @param sourcePDF El pdf de entrada como bytes[]
	 * @param strength Bandera para encryptar con llave de 128 o 40 bits true(128),false(40)
	 * @param userPassword  el password del usuario
	 * @param ownerPassword el password del owner
	 * @param permissions Los permisos del documento
	 */
	public PDFEncrypt(byte[] sourcePDF, boolean strength, String userPassword,
			String ownerPassword, int permissions) {
		super();
		this.sourcePDF = sourcePDF;
		this.strength = strength;
		this.userPassword = userPassword;
		this.ownerPassword = ownerPassword;
		this.permissions = permissions;
		// One buffer per instance and never reset: a second encrypt() call appends another PDF
		// after the first, so use one instance per document.
		this.os = new ByteArrayOutputStream();
	}
	
	/**
	 * Metodo para protejer el pdf con contraseña
	 * @return pdf encryptado
	 * @throws SignException
	 */
	public byte[] encrypt()throws SignException{
		try {
			// strength true selects 128-bit keys, false 40-bit; permissions is a bit mask of
			// iText's PdfWriter ALLOW_* flags.
			PdfReader reader = new PdfReader(this.sourcePDF); // leemos el pdf que se encuentra como bytes arrays
			// realizmamos el proceso de la protección.
			PdfEncryptor.encrypt(reader, os, this.strength,
					this.userPassword, this.ownerPassword, this.permissions);
		} catch (DocumentException e) {
			throw new SignException("co.com.garribex.PDFUtils.sign.PDFEncrypt"
					+ " Description: " + e.getMessage());
		}catch (IOException e) {
			throw new SignException("co.com.garribex.PDFUtils.sign.PDFEncrypt"
					+ " Description: " + e.getMessage());
		}
		byte[] outputFile = os.toByteArray();
		return outputFile;	
	}
	
	/**
	 * Método que permite validar los permisos actuales.
	 * @param permissions int con los permisos.
	 * @return Los permisos actuales.
	 */
	public String seePermissions(int permissions){
		// Describes the argument, not this instance's permissions field.
		return PdfEncryptor.getPermissionsVerbose(permissions);
	}
}
