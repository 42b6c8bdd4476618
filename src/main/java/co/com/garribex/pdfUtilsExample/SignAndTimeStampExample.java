package co.com.garribex.pdfUtilsExample;

import co.com.garribex.PDFUtils.sign.PDFDigitalSign;
import co.com.garribex.PDFUtils.utils.PDFDigitalSignUtils;

/**
 * <b>Clase demo que firma digitalmente un archivo PDF incluyendo estampa cronologica</b>
 *
 */
public class SignAndTimeStampExample {

	/**
	 * Signs dataIn/Adobe.pdf with the PKCS#12 certificate, adds a timestamp, and checks the
	 * certificate against a local CRL file. The result is written to dataOut/AdobeSigned.pdf.
	 */
	public static void main(String[] args) {
		
		boolean cosign = false;
		boolean visible = false;
		//Realizar o no Estampa cronologica
		boolean timestamp = true;
		// The flags reach sign() in the order cosign, timestamp, signtimestamp.
		boolean signtimestamp = false;
		
		//Datos de entrada
		String p12Certificate  = "certificate/123129008979342009.p12";
		String certificatePassword    = "<CERTIFICATE_PASSWORD>";
		String pdf2SignPath    = "dataIn/Adobe.pdf";
		String pdf2SignImagePath   = "image/signImage.gif";
		//Buffer de datos de firmado WYSIWYS
		String signReason   = "Aprobación del Documento";
		String signLocation = "Bogotá - Colombia - Empresa Ejemplo S.A.";
		//Nombre de campo de firma en el PDF
		String signFieldName="Firma Digital Ejemplo";
		
		if(cosign){
			System.out.println("Realizando cofirma");
			//Cambiar el nombre del documento de entrada para asociarlo a un archivo que haya sido firmado
			// previamente con el proceso de firmado de este jar
			pdf2SignPath    = "dataIn/Pdf4signSigned.pdf";
			// The cosignature gets a field name that differs from the first signature's field. For
			// example, "Firma Digital Ejemplo" becomes "Firma Digital Ejemplo2".
			signFieldName += "2";
		}
		
		//Posicion de la firma en el pdf en formato UserSpace
		int signPage       = 1;
		// The rectangle is in PDF user space, with the origin at the page's lower-left corner and
		// units in points. Corners 20,20 and 280,160 give a box 260 wide and 140 high.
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
		String tsaURL        = System.getProperty("tsaURL", "http://192.168.140.15/TSS/HttpTspServer");
		String tsaPolicyOID  = "1.3.6.1.4.1.23267.60.1";
				
		// Any exception from reading the files, building the signer or signing ends up here. Only
		// its message is printed, with no stack trace.
		try{			
			//Instancia la clase que almacena todo el proceso de firmado
			PDFDigitalSign pdfDigitalSign = new PDFDigitalSign(PDFDigitalSignUtils.getBytesFromFile(p12Certificate), certificatePassword.toCharArray(), PDFDigitalSignUtils.getBytesFromFile(pdf2SignPath), PDFDigitalSignUtils.getBytesFromFile(pdf2SignImagePath), signReason, signLocation, tsaURL, tsaPolicyOID, null, null);
			//Fija la posicion de la firmar en el documento
			pdfDigitalSign.setPDFSignPosition(signPage, lowerLeftX, lowerLeftY, upperRightX, upperRightY, signFieldName);
			//Fija el mecanismo de descarga de la CRL del Certificado
			pdfDigitalSign.setCrlDownloadType(CRLDownloadType, crlPath);					
			//Obtiene el archivo PDF firmado digitalmente
			byte[] newPDF = pdfDigitalSign.sign(cosign,timestamp,signtimestamp);
			//Crea el PDF firmado en la salida indicada
			PDFDigitalSignUtils.createFileFromBytes(pdfSignedPath, pdfSignedName, newPDF);	
			System.out.println("Documento Firmado satisfactoriamente");
		}catch(Exception e){
		
			System.out.println("Problemas Firmado el documento en formato PDF");
			System.out.println(e.getMessage());		
		}
	}

}
