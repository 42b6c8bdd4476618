package co.com.garribex.PDFUtils.converters;

import co.com.garribex.PDFUtils.exception.ConverterException;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;

/**
 * Descripción: Esta clase permite la conversión de archivos de tipo texto a PDF,
 *  Utilización de la clase <b> Paragraph </b> para crear parrafos y adherirlos al PDF
 */
public class Txt2PDF extends AbstractPDFDocumentConverter{

	public Txt2PDF(byte[] txt){
		super(txt);
	}
	
	/**
	 * Descripción: Este método retorna un arreglo de bytes con la representación PDF de el archivo de 
	 * texto suministrado.
	 */
	@Override
	public byte[] convert() throws ConverterException {
		//Flujo de datos de salida para almacenar el resultado de la conversión.
		ByteArrayOutputStream targetPDFOutputStream = new ByteArrayOutputStream();
		
		// The writer is attached before open() so the paragraph added afterwards reaches the
		// stream.
		try {
			//Se crea una instancia del documento PDG con el fin de realizar los pasos necesarios para 
			//realizar la respectiva conversión
			PdfWriter.getInstance(super.getDocument(), targetPDFOutputStream);
			// The metadata added before the writer existed reached no listener: add it again now.
			super.getMetaData().executeConfig(super.getDocument());
			super.getDocument().open();
			//Creación de un Objeto de tipo Parrafo
			super.getDocument().add(new Paragraph(new String(super.getObject2convert())));
			// The stream holds a complete PDF only after close(); the closed Document cannot be
			// reused by a second convert().
			super.getDocument().close();
		} catch (DocumentException e) {
			// Only DocumentException is wrapped; the cause is reduced to its message.
			throw new ConverterException("co.com.garribex.PDFUtils.converters.Txt2PDF ::convert::. Description: " + 
                                                                                                e.getMessage()); 
		}
		return targetPDFOutputStream.toByteArray();
	}

}
