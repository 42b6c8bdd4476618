package co.com.garribex.PDFUtils.sign.crlManage;

import co.com.garribex.PDFUtils.exception.PDFCRLException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

/**
 * La clase CRLManage maneja le descarga de CRLs ya sea de forma
 * local o remota, dependiendo de la forma indicada en el atributo
 * crlDownloadType, y retorna un arreglo de X509CRL[] con todas las
 * listas de revocación cargadas.
 */
public class CRLManage {
	//Constantes
	public static final String CRL_DISTRIBUTION_POINT_OID="2.5.29.31";
	/**
	 * split() takes a regex; this pattern has no special characters, so it matches literally. Only
	 * plain http URLs are found, not https or ldap ones.
	 */
	public static final String CRL_DISTRIBUTION_POINT_PROTOCOLE="http://";
	public static final String CRL_EXT=".crl";
	public static final String CRL_DOWNLOAD_TYPE_LOCAL="localCRL";
	public static final String CRL_DOWNLOAD_TYPE_REMOTE="remoteCRL";
	
	//Attributes
	private Certificate [] chain;
	private X509CRL[] crlArray;
	private String crlDownloadType;
	private String localCrlPath;
	
	/**
	 * Constructor de la clase CRLManage
	 * @param chain Certificate [] chain
	 * @param crlDownloadType Indicates the way in which the CRL will be download
	 * @param localCrlPath
	 */
	public CRLManage(Certificate [] chain, String crlDownloadType, String localCrlPath) {
		this.chain=chain;
		this.crlDownloadType=crlDownloadType;
		this.localCrlPath=localCrlPath;
	}

	//Getters and Setters
	public Certificate[] getChain() {
		return chain;
	}

	public X509CRL[] getCrlArray() {
		return crlArray;
	}

	public String getCrlDownloadType() {
		return crlDownloadType;
	}

	public String getLocalCrlPath() {
		return localCrlPath;
	}

	public void setCrlDownloadType(String crlDownloadType) {
		this.crlDownloadType = crlDownloadType;
	}

	public void setLocalCrlPath(String localCrlPath) {
		this.localCrlPath = localCrlPath;
	}

	public void setChain(Certificate[] chain) {
		this.chain = chain;
	}
	
	public void setCrlArray(X509CRL[] crlArray) {
		this.crlArray = crlArray;
	}

	//Methods
	
	/**
	 * Load the CRL in a X509CRL[], the CRL can be loaded from a
	 * local path or remotely, depending on the loading type defined
	 * in the attribute crlDownloadType
	 * @return X509CRL[] array with all the loaded CRL
	 * @throws PDFCRLException
	 */
	public X509CRL[] loadCRL() throws PDFCRLException{
		// Any type other than the local one, including unknown values, loads remotely; a null type
		// throws NullPointerException.
		if(this.crlDownloadType.equals(CRLManage.CRL_DOWNLOAD_TYPE_LOCAL))
			return loadLocalCRL();
		else if(this.crlDownloadType.equals(CRLManage.CRL_DOWNLOAD_TYPE_REMOTE))
			return loadRemoteCRL();
		else
			return loadRemoteCRL();
	}
	
	/**
	 * Load the CRL in a X509CRL[] from a local path
	 * @return X509CRL[] array with all the loaded CRL
	 * @throws PDFCRLException
	 */
	private X509CRL[] loadLocalCRL() throws PDFCRLException{
		X509CRL garribexCRL;
		try {
			File crlFile = new File(localCrlPath);
			FileInputStream fis;
			fis = new FileInputStream(crlFile);
			garribexCRL =  (X509CRL)CertificateFactory.getInstance("X.509").generateCRL(fis);
			fis.close();
			// Local mode always returns exactly one CRL, whatever the chain holds.
			X509CRL[] newCRLArray =new X509CRL[1];
			newCRLArray[0] =garribexCRL;
			return newCRLArray;
		} catch (FileNotFoundException e) {
			String message="El archivo local de la CRL de Ejemplo Firma no es válido";
			throw new PDFCRLException("co.com.garribex.PDFUtils.sign.crlManage.CRLManage"+" ::loadLocalCRL:: Description: "+message+". "+e.getMessage());
		} catch (CRLException e) {
			String message="Hubo un error al leer la CRL de Ejemplo Firma";
			throw new PDFCRLException("co.com.garribex.PDFUtils.sign.crlManage.CRLManage"+" ::loadLocalCRL:: Description: "+message+". "+e.getMessage());
		} catch (CertificateException e) {
			String message="Hubo un error al leer la CRL de Ejemplo Firma";
			throw new PDFCRLException("co.com.garribex.PDFUtils.sign.crlManage.CRLManage"+" ::loadLocalCRL:: Description: "+message+". "+e.getMessage());
		} catch (IOException e) {
			String message="Hubo un error al leer la CRL de Ejemplo Firma";
			throw new PDFCRLException("co.com.garribex.PDFUtils.sign.crlManage.CRLManage"+" ::loadLocalCRL:: Description: "+message+". "+e.getMessage());
		}
		
	}
	
	/**
	 * Load the CRL in a X509CRL[] from remotely
	 * @return X509CRL[] array with all the loaded CRL
	 * @throws PDFCRLException
	 */
	private X509CRL[] loadRemoteCRL() throws PDFCRLException{
		Certificate currentCert=null;
		X509CRL currentCrl;
		ArrayList<X509CRL> CRLArrayList=new ArrayList<X509CRL>();
		int totalCRLs=0;
		
		//Process of download CRLs
		//Iterate over all certificates in the chain
        for(int i=0; i<this.chain.length; i++){
            // Null entries are skipped; non-null ones must be X509Certificate or the cast throws
            // ClassCastException.
            currentCert= this.chain[i];
            if(currentCert!=null) {
	            X509Certificate cert = (X509Certificate) currentCert;
	            //Obtain the CRL distribution points for this certificate
	            byte[] crlDistributionPointsValue = cert.getExtensionValue(CRLManage.CRL_DISTRIBUTION_POINT_OID);
	            //Certificates without distribution points (e.g. the root) are skipped
	            if(crlDistributionPointsValue==null) {
	            	continue;
	            }
	            // The DER extension bytes are decoded with the platform charset only to find URL
	            // text; ASN.1 tag and length bytes stay in the string around the URLs.
	            String crlDistributionPoints = new String(crlDistributionPointsValue);
	        	String [] crlDistributionPointsTokens=crlDistributionPoints.split(CRLManage.CRL_DISTRIBUTION_POINT_PROTOCOLE);
	        	boolean isdownload=false;
	        	// Only the first token containing .crl is downloaded, so each certificate
	        	// contributes at most one CRL.
	        	for(int j=0; j<crlDistributionPointsTokens.length; j++){
	        		int indexCRL=crlDistributionPointsTokens[j].lastIndexOf(CRLManage.CRL_EXT);
	        		if(indexCRL!=-1){
	        			if(!isdownload){
	            			String crl2download=CRLManage.CRL_DISTRIBUTION_POINT_PROTOCOLE+crlDistributionPointsTokens[j].substring(0,indexCRL)+CRLManage.CRL_EXT;
	            			// A download error throws PDFCRLException and discards the CRLs
	            			// already fetched.
	            			currentCrl = downloadCRL(crl2download);
	            			CRLArrayList.add(currentCrl);
	            			isdownload=true;
	            			totalCRLs++;
	        			}
	        		}
				}
            }
		}
        
        // totalCRLs equals CRLArrayList.size(); result order follows chain order, and a chain with
        // no distribution points gives an empty array.
        X509CRL[] finalResult=new X509CRL[totalCRLs];
        for(int i=0; i<totalCRLs; i++){
        	finalResult[i]=CRLArrayList.get(i);
        }
        return finalResult;
	}
	
	/**
	 * Download a CRL from a remote server
	 * @param crl2download location of the CRL file
	 * @return X509CRL CRL file
	 * @throws PDFCRLException
	 */
	private X509CRL downloadCRL(String crl2download) throws PDFCRLException{
		try {
			URL crlGarribexURL = new URL(crl2download);
			URLConnection garribexConnection = crlGarribexURL.openConnection();
			DataInputStream dis = new DataInputStream(garribexConnection.getInputStream());
			// The X.509 CertificateFactory reads one CRL, DER or PEM encoded, from the stream.
			X509CRL garribexCRL =  (X509CRL)CertificateFactory.getInstance("X.509").generateCRL(dis);
			dis.close();
			return garribexCRL;
		} catch (MalformedURLException e) {
			String message="La URL de la CRL no es válida";
			throw new PDFCRLException("co.com.garribex.PDFUtils.sign.crlManage.CRLManage"+" ::downloadCRL:: Description: "+message+". "+e.getMessage());
		} catch (IOException e) {
			String message="Hubo un error al leer la CRL";
			throw new PDFCRLException("co.com.garribex.PDFUtils.sign.crlManage.CRLManage"+" ::downloadCRL:: Description: "+message+". "+e.getMessage());
		} catch (CRLException e) {
			String message="Hubo un error al leer la CRL";
			throw new PDFCRLException("co.com.garribex.PDFUtils.sign.crlManage.CRLManage"+" ::downloadCRL:: Description: "+message+". "+e.getMessage());
		} catch (CertificateException e) {
			String message="Hubo un error al leer la CRL";
			throw new PDFCRLException("co.com.garribex.PDFUtils.sign.crlManage.CRLManage"+" ::downloadCRL:: Description: "+message+". "+e.getMessage());
		}
	}
}
