/*
 * Value holder for where a signature goes in a PDF: a page number, the two corner coordinates of
 * its rectangle and a field name. One constructor takes all six values, the no-argument one fills
 * in the class defaults, and the getters and setters read and replace them with no range checks.
 */
package co.com.garribex.PDFUtils.sign;

public class PDFDigitalSignPosition {
	
	/**
	 * Esta clase puede definir las posiciones de la firma en un pdf. La clase evita tener 5 parametros de posicion 
	 * (todos de tipo int) y deja mas clara la signicación de los números con la definición de estos con variables.
	 */
		
	private static final String DEFAULT_SIGN_FIELD_NAME="Ejemplo Firma S.A.";
	private static final int DEFAULT_SIGN_PAGE=1;
	
	/**
	 * The defaults give a box 200 wide and 200 high: x runs from 0 to 200, while y is 200 at the
	 * lower-left corner and 0 at the upper-right one.
	 */
	private static final int DEFAULT_SIGN_LOWER_LEFT_X=0;
	private static final int DEFAULT_SIGN_LOWER_LEFT_Y=200;
	private static final int DEFAULT_SIGN_UPPER_RIGHT_X=200;
	private static final int DEFAULT_SIGN_UPPER_RIGHT_Y=0;
	
	private int signPage;
	private int lowerLeftX;
	private int lowerLeftY;
	private int upperRightX;
	private int upperRightY;
	private String signFieldName;
	
	/**
	 * Values are stored exactly as given, with no check that the page exists, that the corners are
	 * ordered, or that the field name is non-null.
	 */
	public PDFDigitalSignPosition(int signPage, int lowerLeftX, int lowerLeftY, int upperRightX, int upperRightY, String signFieldName) {
		super();
		this.signPage = signPage;
		this.lowerLeftX = lowerLeftX;
		this.lowerLeftY = lowerLeftY;
		this.upperRightX = upperRightX;
		this.upperRightY = upperRightY;
		this.signFieldName = signFieldName;
	}
	
	public PDFDigitalSignPosition() {
		super();
		this.signPage = DEFAULT_SIGN_PAGE;
		this.lowerLeftX = DEFAULT_SIGN_LOWER_LEFT_X;
		this.lowerLeftY = DEFAULT_SIGN_LOWER_LEFT_Y;
		this.upperRightX = DEFAULT_SIGN_UPPER_RIGHT_X;
		this.upperRightY = DEFAULT_SIGN_UPPER_RIGHT_Y;
		this.signFieldName = DEFAULT_SIGN_FIELD_NAME;
	}

	//setters y getters
	public int getLowerLeftX() {
		return lowerLeftX;
	}
	
	public int getLowerLeftY() {
		return lowerLeftY;
	}

	public String getSignFieldName() {
		return signFieldName;
	}

	public int getSignPage() {
		return signPage;
	}

	public int getUpperRightX() {
		return upperRightX;
	}

	public int getUpperRightY() {
		return upperRightY;
	}

	public void setLowerLeftX(int lowerLeftX) {
		this.lowerLeftX = lowerLeftX;
	}

	public void setLowerLeftY(int lowerLeftY) {
		this.lowerLeftY = lowerLeftY;
	}

	public void setSignFieldName(String signFieldName) {
		this.signFieldName = signFieldName;
	}

	public void setSignPage(int signPage) {
		this.signPage = signPage;
	}

	public void setUpperRightX(int upperRightX) {
		this.upperRightX = upperRightX;
	}

	public void setUpperRightY(int upperRightY) {
		this.upperRightY = upperRightY;
	}
}
