package co.com.garribex.PDFUtils.converters;

import co.com.garribex.PDFUtils.exception.ConverterException;

/**
 * Base for converters. The bytes given to the constructor are the input that convert() renders
 * into the inherited Document. targetPDF holds only what setTargetPDF stores; the shown convert()
 * methods return their result without storing it.
 */
public abstract class AbstractPDFDocumentConverter extends AbstractPDFDocumentFactory{
	
	//Arreglo de Bytes que contiene el PDF resultado de la conversión
	private byte[] targetPDF;
	
	//Arreglo de Bytes que contiene el objeto a ser convertido a PDF
	private byte[] object2convert;
	
	
	public AbstractPDFDocumentConverter(byte[] object2convert){
		super();
		this.object2convert = object2convert;
	}


	public byte[] getObject2convert() {
		return object2convert;
	}

	public byte[] getTargetPDF() {
		return targetPDF;
	}


	public void setObject2convert(byte[] object2convert) {
		this.object2convert = object2convert;
	}


	public void setTargetPDF(byte[] targetPDF) {
		this.targetPDF = targetPDF;
	}

	/**
	 * Este método debe generar un arreglo de bytes a partir de un objeto
	 * @return Arreglo de Bytes con la Representación del PDF del Objeto original
	 * definido en el Constructor
	 * @throws ConverterException
	 */
	public abstract byte[] convert() throws ConverterException;
	
}
