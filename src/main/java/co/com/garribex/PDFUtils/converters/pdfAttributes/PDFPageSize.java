package co.com.garribex.PDFUtils.converters.pdfAttributes;

import co.com.garribex.PDFUtils.exception.PageSizeException;

import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;

import java.lang.reflect.Field;

/**
 * Descripción: Esta clase contiene el tamaño  del 
 * PDF
 */
public class PDFPageSize {
	
	//Model del PDF en Términos de desplazamiento
	private float height, width;
	
	//Tamaño del PDF en términos de un Rectangule
	private Rectangle currentPDFPageSize;
	
	/**
	 * Height comes first here, but Rectangle takes width first. For example, PDFPageSize(842, 595)
	 * gives a page 595 wide by 842 tall.
	 */
	public PDFPageSize(float height, float width){
		super();
		this.height = height;
		this.width = width;
		this.currentPDFPageSize = new Rectangle(this.width,this.height);
	}
	
	/**
	 * Descripción: Constructor Orientado a configurar el PDF de acuerdo al estándar A4
	 */
	public PDFPageSize(){
		super();
		this.height = PageSize.A4.getHeight();
		this.width  = PageSize.A4.getWidth();
		this.currentPDFPageSize = PageSize.A4;
	}

	/**
	 * Descripción: Rectangulo del tamaño del PDF
	 */
	public Rectangle getCurrentPDFPageSize() {
		return currentPDFPageSize;
	}

	public float getHeight() {
		return height;
	}

	public float getWidth() {
		return width;
	}

	public void setCurrentPDFPageSize(Rectangle currentPDFPageSize) {
		this.currentPDFPageSize = currentPDFPageSize;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setWidth(float width) {
		this.width = width;
	}
	
	/**
	 * The name must exactly match a public static field of PageSize, such as "A4" or "LETTER".
	 * field.get(null) works because the field is static. An unknown name becomes a
	 * PageSizeException. A field that is not a Rectangle throws ClassCastException, which is not
	 * wrapped.
	 */
	public void setStandardPDFPageSize(String standardPDFPageSize) throws PageSizeException {				
		try {
			//Se obtiene el valor de la constante estática de PageSize con el nombre indicado
			Field field = PageSize.class.getField(standardPDFPageSize);
			Rectangle pageSize = (Rectangle) field.get(null);
			this.height = pageSize.getHeight();
			this.width = pageSize.getWidth();
			this.currentPDFPageSize = pageSize;
		} catch (SecurityException e) {
			throw new PageSizeException("co.com.garribex.PDFUtils.converters.pdfAttributes.PDFPageSize ::setStandardPDFPageSize:: PageSize.class.getField. Description: " +
			                                                                                                            e.getMessage());
		} catch (NoSuchFieldException e) {
			throw new PageSizeException("co.com.garribex.PDFUtils.converters.pdfAttributes.PDFPageSize ::setStandardPDFPageSize:: PageSize.class.getField. Description: " +
                                                                                                                                   e.getMessage());
		} catch (IllegalAccessException e) {
			throw new PageSizeException("co.com.garribex.PDFUtils.converters.pdfAttributes.PDFPageSize ::setStandardPDFPageSize:: PageSize.class.getField. Description: " +
                                                                                                                                   e.getMessage());
		}		
	}
	
	/**
	 * Only the rectangle is applied; the height and width fields are not read here.
	 */
	public void executeConfig(Document document){
		document.setPageSize(this.currentPDFPageSize);
	}
}
