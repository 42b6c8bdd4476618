package co.com.garribex.PDFUtils.verify;

import co.com.garribex.PDFUtils.exception.PDFCRLException;
import co.com.garribex.PDFUtils.exception.PDFSignVerifyException;
import co.com.garribex.PDFUtils.exception.SignException;
import co.com.garribex.PDFUtils.sign.crlManage.CRLManage;
import co.com.garribex.PDFUtils.utils.PDFDigitalSignUtils;

import com.itextpdf.text.pdf.PdfPKCS7;
import com.itextpdf.text.pdf.PdfReader;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Clase que contiene los metodos para la validacion de firmas digitales en documentos PDF.
 * 
 * 
 */
public class PDFDigitalSignVerify {

	/** Contenido del documento PDF firmado */
	private byte[] content; 
		
	/** Array con las firmas del PDF */
	private LinkedHashMap<String, PdfPKCS7> signatures = new LinkedHashMap<String, PdfPKCS7>();
	
    // variable de control, verifica si ya se hizo la descarga de las crls necesarias para la validacion
    private static boolean downloadcrl = false;
    private static X509CRL[] crls = null;
	
	
    /**
	 * Constructor de la clase.
	 * 
	 * @param fileName Nombre del documento PDF a verificar.
	 * @throws SignException Para el manejo de errores al ejecutar el metodo.
	 * @throws IOException Para el manejo de errores IO.
	 */
	public PDFDigitalSignVerify(String fileName) throws SignException, IOException {
		
		this(PDFDigitalSignUtils.getBytesFromFile(fileName));
	}

	/**
	 * Segundo constructor de la clase. Se utiliza cuando no se ha escrito
	 * el archivo PDF ni firmado en el disco duro directamente.
	 *  
	 * @param content Contenido del PDF.
	 * @throws IOException Para el manejo de errores de IO.
	 */
	public PDFDigitalSignVerify(byte[] content) throws IOException{
		
	    ArrayList<PdfPKCS7> signs = new ArrayList<PdfPKCS7>();
		this.content = content;
		PdfReader reader = new PdfReader(content);
		ArrayList<String> signaturenames = reader.getAcroFields().getSignatureNames();
        for (String signaturename : signaturenames){
        	PdfPKCS7 pdfPKCS7 = reader.getAcroFields().verifySignature(signaturename);
        	pdfPKCS7.setSignName(signaturename);
        	signs.add(pdfPKCS7);
        }
        Collections.sort(signs, new CompatorPDFPKCS7());
        for (PdfPKCS7 pdfPKCS7 : signs) {        	
        	signatures.put(pdfPKCS7.getSignName(), pdfPKCS7);
        }		
	}
	
	//GETTERS FIRMAS NORMALES
	//FECHA DE FIRMA
	
	/**
	 * Retorna la fecha de la firma especificada.
	 *
	 * @param signaturename El nombre de la firma a obtener.
	 * @return La fecha de la firma.
	 */
	public Date getSignatureNameSignDate(String signaturename){
				
		return this.getSignatureNameSignDate(this.signatures.get(signaturename));
    }
	
	/**
	 * Retorna la fecha de la firma especificada.  
	 * 
	 * @param pdfPKCS7 La firma a obtener.
	 * @return La fecha de la firma.
	 */
	private Date getSignatureNameSignDate(PdfPKCS7 pdfPKCS7){
		
		return pdfPKCS7.getSignDate().getTime();
	}

	/**
	 * Retorna la fecha de la <i>n-esima</i> firma especificada.
	 * 
	 * @param index El índice de la firma a obtener.
	 * @return La fecha de la firma.
	 */
	public Date getSignatureNameSignDate(int index){
		
		if(index >= signatures.size()){
			throw new IndexOutOfBoundsException("El n\u00famero del indice supera al n\u00famero de las firmas que se encuentran en el documento PDF");			
		}
		return this.getSignatureNameSignDate((PdfPKCS7)signatures.values().toArray()[index]); 
	}
	
	/**
	 * Retorna la fecha de la primera firma del documento.
	 * 
	 * @return La fecha de la primera firma.
	 */
	public Date getFirstSignDate(){
		
		return getSignatureNameSignDate(0);
	}

	/**
	 * Retorna la fecha de la ultima firma del documento.
	 * 
	 * @return La fecha de la última firma.
	 */
	public Date getLastSignDate(){
		
		return getSignatureNameSignDate(signatures.size()-1);
	}
	
	//FECHA DE LA ESTAMPA CRONOLOGICA
	
	/**
	 * Retorna la fecha de la estampa cronológica de la firma especificada.
	 *
	 * @param signaturename El nombre de la firma a obtener.
	 * @return La fecha de la estampa cronológica.
	 */
	public Date getSignatureNameTimeStampDate(String signaturename){

		return this.getSignatureNameTimeStampDate(this.signatures.get(signaturename));
	}
	
	/**
	 * Retorna la fecha de la estampa cronológica de la firma especificada.
	 * 
	 * @param pdfPKCS7 La firma a obtener.
	 * @return La fecha de la estampa cronológica, o null si la firma no tiene estampa.
	 */
	private Date getSignatureNameTimeStampDate(PdfPKCS7 pdfPKCS7){
		
		return (pdfPKCS7.getTimeStampDate() != null) ? pdfPKCS7.getTimeStampDate().getTime() : null;
	}

	/**
	 * Retorna la fecha de la estampa cronológica de la <i>n-esima</i> firma especificada.
	 * 
	 * @param index Indice de la firma a obtener.
	 * @return La fecha de la estampa cronológica.
	 */
	public Date getSignatureNameTimeStampDate(int index){
		
		if(index >= signatures.size()){
			throw new IndexOutOfBoundsException("El n\u00famero del indice supera al n\u00famero de las firmas que se encuentran en el documento PDF");			
		}
		return this.getSignatureNameTimeStampDate((PdfPKCS7)signatures.values().toArray()[index]); 
	}
	
	/**
	 * Retorna la fecha de la estampa cronológica de la primera firma del documento.
	 * 
	 * @return La fecha de la primera firma.
	 */
	public Date getFirstTimeStampDate(){
		
		return getSignatureNameTimeStampDate(0);
	}
	
	/**
	 * Retorna la fecha de la estampa cronológica de la última firma del documento.
	 * 
	 * @return La fecha de la última firma.
	 */
	public Date getLastTimeStampDate(){
		
		return getSignatureNameTimeStampDate(signatures.size()-1);
	}

	/**
	 * Valida la firma especificada.
	 * 
	 * @param pdfpkcs7 La firma a validar.
	 * @throws PDFSignVerifyException Para el manejo de errores al ejecutar el metodo.
	 * @throws SignatureException Manejo de firmas
	 * @throws NoSuchAlgorithmException No se encontró el algoritmo de firma.
	 * @throws PDFCRLException Errores de CRL
	 * @throws KeyStoreException Errores al cargar o manejar los objetos KeyStore
	 */
	private void verify(PdfPKCS7 pdfpkcs7) throws PDFSignVerifyException, SignatureException, NoSuchAlgorithmException, PDFCRLException, KeyStoreException {
        
        // carga los providers de seguridad
        Security.addProvider(new BouncyCastleProvider());
    
    	if(!pdfpkcs7.verify()){ throw new PDFSignVerifyException("El documento fue alterado despu\u00e9s de su firma."); }
    	
    	// obtener la cadena de certificados y el certificado del firmante
    	ArrayList<Certificate> cer = new ArrayList<Certificate>();
        for (Certificate cert : pdfpkcs7.getSignCertificateChain()) {
        	cer.add(cert);
        }
        cer.add(pdfpkcs7.getSigningCertificate());
        
        // obtener las crls a partir de los certificados de esta firma, o las ya descargadas con downLoadCrl
        Certificate[] arraycer = cer.toArray(new Certificate[cer.size()]);
        X509CRL[] chainCrls = downloadcrl ? crls : new CRLManage(arraycer, CRLManage.CRL_DOWNLOAD_TYPE_REMOTE, "").loadCRL();
        
        // fabricar keystore raiz, el metodo carga un keystore predeterminado
        KeyStore ks = PdfPKCS7.loadCacertsKeyStore();
        
        // obtener los resultados de la verificación de los certificados del documento  
        Object[] result = PdfPKCS7.verifyCertificates(arraycer, ks, Arrays.asList(chainCrls), 
        		(pdfpkcs7.getTimeStampDate() != null) ? pdfpkcs7.getTimeStampDate() : pdfpkcs7.getSignDate());
        
        if(result != null){
        	throw new PDFSignVerifyException(result[1].toString()+". Certificado emitido para "+pdfpkcs7.getSigningCertificate().getSubjectDN());
        }
        
        if (pdfpkcs7.getTimeStampDate() != null) {
            if (!pdfpkcs7.verifyTimestampImprint()) {
            	throw new PDFSignVerifyException("La estampilla cronol\u00f3gica no corresponde al documento PDF. ");            	
            }
        } 
	}	
	
	/**
	 * Valida la firma especificada por su nombre.
	 * 
	 * @param signaturename El nombre de la firma a validar.
	 * @throws SignatureException Manejo de firmas
	 * @throws NoSuchAlgorithmException No se encontró el algoritmo de firma.
	 * @throws PDFCRLException El <i>CertificateRevocationList</i> genero errores.
	 * @throws KeyStoreException Errores al cargar o manejar los objetos <i>KeyStore</i>
	 * @throws PDFSignVerifyException Para el manejo de errores al ejecutar el metodo.
	 */
	public void verify(String signaturename) throws SignatureException, NoSuchAlgorithmException, PDFCRLException, KeyStoreException, PDFSignVerifyException{
		
		verify(signatures.get(signaturename));
	}
	
	/**
	 * Valida la <i>n-esima</i> firma del documento.
	 * 
	 * @param index El indice de la firma a validar.
	 * @throws PDFSignVerifyException Para el manejo de errores al ejecutar el metodo.
	 * @throws SignatureException Manejo de firmas
	 * @throws NoSuchAlgorithmException No se encontró el algoritmo de firma.
	 * @throws PDFCRLException El <i>CertificateRevocationList</i> genero errores.
	 * @throws KeyStoreException Errores al cargar o manejar los objetos <i>KeyStore</i>
	 */
	public void verify(int index) throws SignatureException, PDFSignVerifyException, NoSuchAlgorithmException, PDFCRLException, KeyStoreException{
		
		if(index >= signatures.size()){
			throw new IndexOutOfBoundsException("El n\u00famero del indice supera al n\u00famero de las firmas que se encuentran en el documento PDF");			
		}
		verify((PdfPKCS7)signatures.values().toArray()[index]);
	}
	
	/**
	 * Valida todas las firmas del documento.
	 * 
	 * @return <i>HashTable</i> con las firmas con los índices que tuvieron un error en el proceso de validación.
	 * @throws SignatureException Manejo de firmas
	 * @throws NoSuchAlgorithmException No se encontró el algoritmo de firma.
	 * @throws PDFSignVerifyException Para el manejo de errores al ejecutar el metodo.
	 */
	public Hashtable<Integer, String> verifyAllSignatures() throws SignatureException, NoSuchAlgorithmException, PDFSignVerifyException{
		
		Hashtable<Integer, String> ht = null;

		for (int i = 0; i < signatures.size(); i++) {
			try{ verify(i); }
			catch(Exception ex){
				if(ht==null){ ht = new Hashtable<Integer, String>(); }
				ht.put((i+1), "Ha ocurrido un error de validaci\u00f3n de la "+(i+1)+"\u00b0 firma digital. "+ex.getMessage());
			}
		}
		return ht;		
	}
	
	/**
	 * Determina si el documento PDF contiene regitros firmas.
	 * 
	 * @return <i>True</i> si contiene regitros firmas.
	 */
	public boolean containsSignatures(){
		
		if(signatures.size() == 0){ return false; }		
		return true;
	}
	
	/**
	 * Retorna el número de firmas que contiene el documento PDF.
	 * 
	 * @return Número de firmas.
	 */
	public int getCountSignatures(){
		
		return signatures.size();
	}
	
	/**
	 * Verifica si la firma especificada tiene sello de tiempo.
	 * 
	 * @param signaturename El nombre de la firma a verificar.
	 * @return <i>True</i> si tiene sello de tiempo
	 */
	public boolean containsTimeStamp(String signaturename){
		
		if(signatures.get(signaturename).getTimeStampDate() != null){ return true; }		
		return false;
	}
	
	/**
	 * Verifica si la <i>n-esima</i> firma tiene sello de tiempo.
	 * 
	 * @param index El indice de la firma a verificar.
	 * @return <i>True</i> si tiene sello de tiempo.
	 */
	public boolean containsTimeStamp(int index){
		
		if(index >= signatures.size()){
			throw new IndexOutOfBoundsException("El n\u00famero del indice supera al n\u00famero de las firmas que se encuentran en el documento PDF");			
		}
		if(((PdfPKCS7)signatures.values().toArray()[index]).getTimeStampDate() != null){ return true; }		
		return false;
	}
	
	/**
	 * Obtiene el contenido del documento PDF.
	 * 
	 * @return El objeto byte[].
	 */
	public byte[] getContent(){
		
		return content;
	}
	
	/**
	 * Retorna el identificador de la <i>n-esima</i> firma del PDF.
	 * 
	 * @param index El indice de la firma.
	 * @return El identificador de la firma.
	 */
	public String getSignaturename(int index){ 
				
		if(index >= signatures.size()){
			throw new IndexOutOfBoundsException("El n\u00famero del indice supera al n\u00famero de las firmas que se encuentran en el documento PDF");			
		}
		return ((PdfPKCS7)signatures.values().toArray()[index]).getSignName(); 		
	}
	
	/**
	 * Obtiene el identificador de todas las firmas del PDF. 
	 * 
	 * @return Un <i>ArrayList</i> con los identificadores de las firmas.
	 */
	public ArrayList<String> getSignaturenames(){
		
		ArrayList<String> st = new ArrayList<String>();
		for (Iterator iter = signatures.keySet().iterator(); iter.hasNext();) {
			st.add(iter.next().toString());
		}
		return st;		
	}

	// CRL's
	
	public static boolean isDownloadcrl() {

		return PDFDigitalSignVerify.downloadcrl;
	}

	public static void downLoadCrl(Certificate[] certificateChain) throws PDFCRLException{
        
        CRLManage Crl = new CRLManage(certificateChain, CRLManage.CRL_DOWNLOAD_TYPE_REMOTE, "");
        crls = Crl.loadCRL();
        PDFDigitalSignVerify.downloadcrl = true;
    }
}
