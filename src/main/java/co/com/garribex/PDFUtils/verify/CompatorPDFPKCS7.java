package co.com.garribex.PDFUtils.verify;

import com.itextpdf.text.pdf.PdfPKCS7;

import java.util.Comparator;
import java.util.Date;

/**
 * Clase auxiliar que ordena las firmas de un PDF con base en
 * la fecha de firma o en la fecha de la estampa cronológica (si la hay).
 * 
 */
public class CompatorPDFPKCS7 implements Comparator<PdfPKCS7> {

	/**
	 * Compara las fechas de dos firmas de un PDF y retorna un valor entero
	 * que indica cual de las dos firmas es mas antigua.
	 * 
	 * @param u1 La primera firma a comparar.
	 * @param u2 La segunda firma a comparar.
	 * @return Entero que indica cual de las firmas fue firmada primero.
	 */
	public int compare(PdfPKCS7 u1, PdfPKCS7 u2) {
		
		Date firts = returnDate(u1);		
		Date second = returnDate(u2);		
		
		if (firts.after(second)) {		
			return 1;			
		}
		else if (firts.before(second)){
			return -1;			
		}
		return 0;					
	}
	
    @Override
    public boolean equals(Object o) { 
		if (this == o) {        	
    		return true; 
    	}		
    	return false;
    }

	/**
	 * Retorna la fecha de estampa cronológica de la firma
	 * especificada. Si esta fecha no existe, devuelve la fecha
	 * de firma de la misma.  
	 * 
	 * @param sign La firma que se quiere obtener
	 * @return Fecha de estampa cronológica o fecha de firma
	 */
	private Date returnDate(PdfPKCS7 sign) {		
    	return (sign.getTimeStampDate() != null) ? sign.getTimeStampDate().getTime() : sign.getSignDate().getTime();        
	}	
}
