package co.com.garribex.pdfUtilsExample;

import co.com.garribex.PDFUtils.sign.PDFDigitalSign;
import co.com.garribex.PDFUtils.utils.PDFDigitalSignUtils;

/**
 * <b>Clase demo que firma digitalmente un archivo PDF </b>
 *
 */
public class SignExample {

	/**
	 * This follows the same steps as the timestamp example, except that sign() receives false for
	 * cosign, timestamp and signtimestamp.
	 */
	public static void main(String[] args) {
		
		//Datos de entrada
		String p12Certificate  = "certificate/OK_5588.p12";
		String certificatePassword    = "<CERTIFICATE_PASSWORD>";
		String pdf2SignPath    = "dataIn/Adobe.pdf";
		String pdf2SignImagePath   = "image/signImage.gif";
		//Buffer de datos de firmado WYSIWYS
		String signReason   = "Aprobación del Documento";
		String signLocation = "Bogotá - Colombia - Empresa Ejemplo S.A.";
		//Nombre de campo de firma en el PDF
		String signFieldName="Firma Digital Ejemplo";
				
		//Posicion de la firma en el pdf en formato UserSpace
		int signPage       = 1;
		// The box runs from 20,20 to 280,160 in points on page 1, which makes it 260 wide and 140
		// high.
		int lowerLeftX     = 20;
		int lowerLeftY     = 20;
		int upperRightX    = 280;
		int upperRightY    = 160;
		
		//Tipo de descarga de la CRL (url, localCRL, localArbol)
		String CRLDownloadType = "localCRL";
		//CRL1 de la entidad subordinada
		String crlPath = "crl/ac_subordinada_garribex.crl";
		
		//Datos de salida
		String pdfSignedPath = "dataOut/";
		String pdfSignedName = "AdobeSigned.pdf";
		
		//Datos para el Sello de tiempo 
		String tsaURL        = "http://tsa.ejemplo.example";
		String tsaPolicyOID  = "1.3.6.1.4.1.23267.60.1";
				
		// Every exception is caught here, and only its message is printed.
		try{			
			//Instancia la clase que almacena todo el proceso de firmado
			PDFDigitalSign pdfDigitalSign = new PDFDigitalSign(PDFDigitalSignUtils.getBytesFromFile(p12Certificate), certificatePassword.toCharArray(), PDFDigitalSignUtils.getBytesFromFile(pdf2SignPath), PDFDigitalSignUtils.getBytesFromFile(pdf2SignImagePath), signReason, signLocation, tsaURL, tsaPolicyOID, null, null);
			//Fija la posición de la firma en el documento
			pdfDigitalSign.setPDFSignPosition(signPage, lowerLeftX, lowerLeftY, upperRightX, upperRightY, signFieldName);
			//Fija el mecanismo de descarga de la CRL del Certificado
			pdfDigitalSign.setCrlDownloadType(CRLDownloadType, crlPath);					
			//Obtiene el archivo PDF firmado digitalmente
			byte[] newPDF = pdfDigitalSign.sign(false,false,false);
			//Crea el PDF firmado en la salida indicada
			PDFDigitalSignUtils.createFileFromBytes(pdfSignedPath, pdfSignedName, newPDF);	
			System.out.println("Documento Firmado satisfactoriamente");
		}catch(Exception e){
		
			System.out.println("Problemas Firmado el documento en formato PDF");
			System.out.println(e.getMessage());
		}
	}

}
