package co.com.garribex.PDFUtils.converters;

import co.com.garribex.PDFUtils.exception.ConverterException;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Descripción: Esta clase permite la conversión de archivos de tipo imagen a PDF,
 *  Utilización de la clase <b> Image.getInstance(byte[] imgb) </b> para crear una instancia de Imagen
 */
public class Image2PDF extends AbstractPDFDocumentConverter{

	public Image2PDF(byte[] image){
		super(image);
	}
	
	/**
	 * Descripción: Este método retorna un arreglo de bytes con la representación PDF de la imagen suministrada
	 */
	@Override
	public byte[] convert() throws ConverterException {
		//Flujo de datos de salida para almacenar el resultado de la conversión.
		ByteArrayOutputStream targetPDFOutputStream = new ByteArrayOutputStream();
		// The writer has to be attached before open() so that content added afterwards is written
		// to the stream.
		try {
			//Se crea una instancia del documento PDG con el fin de realizar los pasos necesarios para 
			//realizar la respectiva conversión
			PdfWriter.getInstance(super.getDocument(), targetPDFOutputStream);
			// The metadata added before the writer existed reached no listener: add it again now.
			super.getMetaData().executeConfig(super.getDocument());
			super.getDocument().open();
			//Creación de un objeto que obtenga la imagen a partir del arreglo de Bytes la cual se va a agregar
			//al PDF
			Image img = Image.getInstance(super.getObject2convert());
			//Se adhiere la imagen al PDF
			super.getDocument().add(img);
			// The PDF in the stream is complete only after close(). After close() the inherited
			// Document takes no more content, so call convert() once per instance.
			super.getDocument().close();
		} catch (DocumentException e) {
			// Both failure types become a ConverterException that keeps only the message, not the
			// original cause.
			throw new ConverterException("co.com.garribex.PDFUtils.converters.Image2PDF ::convert::. Description: " + 
		                                                            e.getMessage());
		} catch (IOException e) {
			throw new ConverterException("co.com.garribex.PDFUtils.converters.Image2PDF ::convert::. Description: " + 
					                                                e.getMessage());
		}		
		return targetPDFOutputStream.toByteArray();
	}
}
