package co.com.garribex.PDFUtils.utils;

import co.com.garribex.PDFUtils.exception.PDFUtilsException;
import co.com.garribex.PDFUtils.exception.SignException;
import co.com.garribex.PDFUtils.sign.CertificateManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignedGenerator;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * Clase encargada de hacer la petición de la estampa cronológica
 * al servicio de la TSA
 * 
 *
 */
public class TimeStampServicesUtil {

	public static final DERObjectIdentifier id_signatureTimeStampToken = new DERObjectIdentifier("1.2.840.113549.1.9.16.2.14");
	private String m_sPolicyOID = null;
	private String m_sHost = null;
    
	/**
	 * Constructor de la clase
	 * 
	 * @param sHostname Dirección del TSA Server.
	 * @param sPolicyOID Identificador de la politica que la CA usara para emitir la estampa 
	 */
	public TimeStampServicesUtil(String sHostname, String sPolicyOID) {
		m_sHost = sHostname;
		m_sPolicyOID = sPolicyOID;		
    }

	/**
	 * Genera el <i>token</i> con base en un <i>digest</i> determinado
	 * 
	 * @param digest Es el <i>digest</i> que se utiliza para generar la estampa cronológica 
	 * @param signRequest Bandera que indica si se debe firmar la peticion de la estampa cronológica.  
	 * @param binaryPkcs12 Objeto byte[] que contiene el PKCS12.
	 * @param pkcs12Password Clave privada del certificado PKCS12 utilizado.
	 * @return El objeto token con la estampa cronológica generada
	 * @throws TSPException
	 * @throws IOException
	 * @throws PDFUtilsException
	 */
	public TimeStampToken requestTimeStamp( byte[] digest, boolean signRequest, byte[] binaryPkcs12, String pkcs12Password ) throws TSPException, IOException, PDFUtilsException{
        
        // Generate the TS request
        TimeStampRequestGenerator reqgen = new TimeStampRequestGenerator();
        if(m_sPolicyOID != null)
            reqgen.setReqPolicy(m_sPolicyOID);
        reqgen.setCertReq(true);
        TimeStampRequest req = reqgen.generate(TSPAlgorithms.SHA1, digest);
        byte[] request = req.getEncoded();

        if(signRequest){ 
        	request = signTSQ(request, binaryPkcs12, pkcs12Password);
        }
        //Call the Communications Layer
    	URL url = new URL(m_sHost);
    	URLConnection tsaConnection = url.openConnection();
    	tsaConnection.setDoOutput(true);
    	tsaConnection.setUseCaches(false);
    	tsaConnection.setRequestProperty("Content-Type", "application/timestamp-query");
    	tsaConnection.setRequestProperty("Content-Transfer-Encoding", "binary");
    	OutputStream out = tsaConnection.getOutputStream();
    	out.write(request);
    	out.close();
    	//Read TSA Response
    	InputStream inp = tsaConnection.getInputStream();
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	byte[] buffer = new byte[4096];
    	int bytesRead = 0;
    	while ((bytesRead = inp.read(buffer, 0, buffer.length)) >= 0) {
    		baos.write(buffer, 0, bytesRead);
    	}
    	byte[] response = baos.toByteArray();
        //Generate TSToken
        ASN1InputStream in = new ASN1InputStream(response); 
        DERSequence asn = (DERSequence) in.readObject();
        DERSequence info = (DERSequence)asn.getObjectAt(0);
        DERInteger status = (DERInteger)info.getObjectAt(0);	        
        if(status.getValue().intValue() == 0 || status.getValue().intValue() == 1){
            try {
            	TimeStampToken ret = new TimeStampToken(new CMSSignedData(asn.getObjectAt(1).getDERObject().getDEREncoded()));
            	return ret;
            } 
            catch (Exception e) {
                throw new TSPException(e.getMessage(), e);
            }
        } 
        else {
            throw new TSPException("Timestamp server error");            
        }
    }

	/**
	 * Firma un TSQ especifico.
	 * 
	 * @param request TSQ que se necesita firmar.
	 * @param binaryPkcs12 Objeto byte[] que contiene al PKCS12.
	 * @param passwordPkcs12 Clave privada del certificado PKCS12 utilizado. 
	 * @return Retorna un objeto <i>byte[]</i> el cual representa el <i>request</i> firmado.
	 * @throws SignException para el manejo de errores al ejecutar el metodo.
	 */
	public byte[] signTSQ(byte[] request, byte[] binaryPkcs12, String passwordPkcs12)throws SignException {
        
		CertificateManager cm = new CertificateManager();
		X509Certificate certificate = cm.getCertificate(binaryPkcs12, passwordPkcs12);		
		PrivateKey key = cm.getPrivateKey(binaryPkcs12, passwordPkcs12);
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSigner(key, certificate, CMSSignedGenerator.DIGEST_SHA1);
		try {
			CMSSignedData signedData = gen.generate(new CMSProcessableByteArray(request), true, "BC");
			return signedData.getEncoded();
		} 
		catch (NoSuchAlgorithmException e) {
			throw new SignException(e.getMessage());
		} 
		catch (NoSuchProviderException e) {
			throw new SignException(this.getClass() + ": No se encuentra el proveedor criptografico  BC. "+e.getMessage());
		} 
		catch (CMSException e) {
			throw new SignException(this.getClass() + ": Error durante la firma del request a la TSA" + e.getMessage());
		} 
		catch (IOException e) {
			throw new SignException(this.getClass() + ": Error durante la firma del request a la TSA. " + e.getMessage());
        }
    }
}
