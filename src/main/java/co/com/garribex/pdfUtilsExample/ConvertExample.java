package co.com.garribex.pdfUtilsExample;

import co.com.garribex.PDFUtils.converters.Word2PDF;
import co.com.garribex.PDFUtils.exception.ConverterException;
import co.com.garribex.PDFUtils.exception.SignException;
import co.com.garribex.PDFUtils.utils.PDFDigitalSignUtils;

/**
 * <b>Clase demo que realiza la Conversion de un archivo de Word .doc/.docx a un archivo PDF</b>
 *
 */
public class ConvertExample {

	/**
	 * Any command-line argument prints the usage line instead of converting. With no arguments,
	 * fixed input and output paths in the code are used.
	 */
	public static void main(String[] args) {
	
		if(args.length == 0){
			
			String txt2convert = ""; //Documento a convertir en PDF
			String newPDFPath = ""; //Path donde se guardara el PDF convertido
			String newPDFName = ""; //Nombre del  PDF convertido
			
			// The whole .doc is read into memory, converted to PDF bytes, and written as
			// HojadeVidaDemo.pdf in the Desktop folder.
			try {
				//Instancia la clase que realiza la conversion del documento
				Word2PDF word2PDF = new Word2PDF(PDFDigitalSignUtils.getBytesFromFile("C:\\Users\\usuario.demo\\Desktop\\HojadeVidaDemo.doc"));				
				//Obtiene el archivo PDF convertido
				byte[] newPDF = word2PDF.convert();
				//Crea el PDF convertido en la salida indicada
				PDFDigitalSignUtils.createFileFromBytes("C:\\Users\\usuario.demo\\Desktop\\", "HojadeVidaDemo.pdf", newPDF);
				System.out.println("Documento Convertido a PDF satisfactoriamente");
			} catch (ConverterException e) {
				e.printStackTrace();
			} catch (SignException e) {
				e.printStackTrace();
			}
		}else{
			//Demo use
			System.out.println("Demo use: java ConverExample 'txt2convert' 'newPDFPath' 'newPDFName' ");
		}
	}
}
