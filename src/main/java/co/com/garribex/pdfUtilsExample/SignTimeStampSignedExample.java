package co.com.garribex.pdfUtilsExample;

import co.com.garribex.PDFUtils.sign.PDFDigitalSign;
import co.com.garribex.PDFUtils.utils.PDFDigitalSignUtils;

import com.itextpdf.text.pdf.PdfSignatureAppearance;

public class SignTimeStampSignedExample 
{
	/**
	 * Arguments by position: 0 is the PDF to sign, 1 the output path, 2 the signer PKCS#12 and 3
	 * its password. 4 is the USAT PKCS#12, 5 its password, 6 the reason, 7 the location and 8 the
	 * field name. With fewer than nine arguments, an ArrayIndexOutOfBoundsException is thrown
	 * before the try block.
	 */
	public static void main(String[] args){
		boolean cosign           = false;
		boolean visible          = false;
		
		boolean timestamp        = true;
		boolean signtimestamp    = true;
				
		boolean validationImage   = false;
		
		//Datos de entrada
		String p12Certificate  = args[2];
		String certificatePassword    = args[3];
		String pdf2SignPath    = args[0];
		String pdf2SignImagePath   = "image/signImage.gif";
		//Buffer de datos de firmado WYSIWYS
		String signReason   = args[6];
		String signLocation = args[7];
		//Nombre de campo de firma en el PDF
		String signFieldName= args[8];
		
		/*USAT*/		
		String filePathPkcs12SignReq       = args[4];
		String passwordPkcs12SignReq       = args[5];
		
		if(cosign){
			System.out.println("Realizando cofirma");
			//Cambiar el nombre del documento de entrada para asociarlo a un archivo que haya sido firmado
			// previamente con el proceso de firmado de este jar
			pdf2SignPath    = "dataIn/Antesdeliquidador.pdf";
			signFieldName += "2";
		}
		
		String content =  null  ;
		// content, render and validationImage reach only the overload that draws a visible stamp.
		PdfSignatureAppearance.RenderingMode render = PdfSignatureAppearance.RenderingMode.NAME_AND_DESCRIPTION;//{NAME_AND_DESCRIPTION,DESCRIPTION,NAME}
		//Posicion de la firma en el pdf en formato UserSpace
		int signPage       = 1;
		int lowerLeftX     = 20;
		int lowerLeftY     = 20;
		int upperRightX    = 280;
		int upperRightY    = 160;
		
		//Datos de salida
		String pdfSignedPath = args[1];
		String pdfSignedName = "HelloSigned.pdf";
		
		//Datos para el Sello de tiempo 
		String tsaURL        = System.getProperty("tsaURL", "http://tsa.ejemplo.example:9235");
		String tsaPolicyOID  = "1.3.6.1.4.1.23267.60.1";
				
		try{			
			//Instancia la clase que almacena todo el proceso de firmado
			PDFDigitalSign pdfDigitalSign = new PDFDigitalSign(PDFDigitalSignUtils.getBytesFromFile(p12Certificate), certificatePassword.toCharArray(), PDFDigitalSignUtils.getBytesFromFile(pdf2SignPath), null, signReason, signLocation, tsaURL, tsaPolicyOID, PDFDigitalSignUtils.getBytesFromFile(filePathPkcs12SignReq), passwordPkcs12SignReq);
			//Fija la posicion de la firmar en el documento
			pdfDigitalSign.setPDFSignPosition(signPage, lowerLeftX, lowerLeftY, upperRightX, upperRightY, signFieldName);
			//Obtiene el archivo PDF firmado digitalmente			
			byte[] newPDF;
			
			//Si el parametro visible es true se genera un sello visible. De lo contrario se usa la firma por defecto
			if(visible){
				newPDF = pdfDigitalSign.sign(cosign,timestamp,signtimestamp,content,validationImage,render,null);
			}else{
				newPDF = pdfDigitalSign.sign(cosign,timestamp,signtimestamp);
			}
			
			//Crea el PDF firmado en la salida indicada
			PDFDigitalSignUtils.createFileFromBytes(pdfSignedPath, newPDF);	
			System.out.println("Documento Firmado satisfactoriamente");
		}catch(Exception e){
		
			System.out.println("Problemas Firmado el documento en formato PDF");
			System.out.println(e.getMessage());	
			// Unlike the other examples, the stack trace is printed here as well as the message.
			e.printStackTrace();
		}		
	}
}
