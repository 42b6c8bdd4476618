package co.com.garribex.PDFUtils.converters;

import co.com.garribex.PDFUtils.exception.ConverterException;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;

/**
 * Descripción: Esta clase permitirá la conversión de archivos de tipo Word (.doc) a PDF
 */
public class Word2PDF extends AbstractPDFDocumentConverter{
	
	public Word2PDF(byte[] word){
		super(word);
	}
	
	/**
	 * The bytes are handled exactly as in Txt2PDF: they are decoded with the default charset and
	 * added as one Paragraph, with no parsing of the .doc structure.
	 */
	@Override
	public byte[] convert() throws ConverterException {
		//Flujo de datos de salida para almacenar el resultado de la conversión.
		ByteArrayOutputStream targetPDFOutputStream = new ByteArrayOutputStream();
		
		// The writer must be attached before open(), and the stream is read only after close().
		try {
			//Se crea una instancia del documento PDG con el fin de realizar los pasos necesarios para 
			//realizar la respectiva conversión
			PdfWriter.getInstance(super.getDocument(), targetPDFOutputStream);
			// The metadata added before the writer existed reached no listener: add it again now.
			super.getMetaData().executeConfig(super.getDocument());
			super.getDocument().open();
			//Creación de un Objeto de tipo Parrafo
			super.getDocument().add(new Paragraph(new String(super.getObject2convert())));
			super.getDocument().close();
		} catch (DocumentException e) {
			throw new ConverterException("co.com.garribex.PDFUtils.converters.Txt2PDF ::convert::. Description: " + 
		                                                         e.getMessage()); 
		} 
		return targetPDFOutputStream.toByteArray();
	}
}
