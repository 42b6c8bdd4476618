/*
 * Prepares PDFs for a signature made elsewhere, then completes them, keeping each document's iText
 * stamper open between the two calls. getHashes stops each stamper after preClose and stores its
 * appearance and output stream on the PDFDigitalHashDocument. joinPDF must therefore get the same
 * objects, in the same order. Hashes and signatures travel in one format: Base64 items, each
 * followed by "%", matched to documents by index. On request, joinPDF also adds a TSA timestamp to
 * every signer before writing the CMS into the reserved Contents.
 */
package co.com.garribex.PDFUtils.utils;

import co.com.garribex.PDFUtils.exception.SignException;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfDate;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignature;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.util.Base64;

/**
 * Signs PDFs in two passes. getHashes reserves the signature space and returns the SHA-1 of each
 * document's signed byte range. joinPDF writes the externally produced CMS signatures into the
 * documents that getHashes prepared.
 */
public class PDFDigitalHashCopiCamilo {

	/**
	 * Attribute type under which joinPDF stores the TSA token as an unsigned attribute of each
	 * signer.
	 */
	private static final String ID_TIME_STAMP_TOKEN = "1.2.840.113549.1.9.16.2.14";

	/**
	 * Returns one Base64 SHA-1 per document, in list order, each followed by "%"; for two
	 * documents the result looks like "A%B%". Every document is left with an open stamper stored
	 * on it for joinPDF to finish.
	 */
	public static String getHashes(List<PDFDigitalHashDocument> listHashDocuments) throws IOException,
			DocumentException, NoSuchAlgorithmException {
		
		// Bytes reserved for the CMS in each document.
		int csize = 15000;
		String hashesDocuments = "";
		for (int i = 0; i < listHashDocuments.size(); i++) {
			
            ByteArrayOutputStream msT = new ByteArrayOutputStream();
            PDFDigitalHashDocument hashdocument = listHashDocuments.get(i);
			PdfReader reader = new PdfReader(hashdocument.getHashDocumentBytes());
			// Append mode keeps the original bytes and adds the signature as an incremental
			// update; '\0' keeps the PDF version, and the null temp file keeps the output in msT.
			PdfStamper stp = PdfStamper.createSignature(reader, msT, '\0', null, true);
			// The signing time is written into the signature dictionary, which lies inside the
			// hashed range.
			Calendar calendario = Calendar.getInstance();
			PdfSignatureAppearance sap = stp.getSignatureAppearance();
			sap.setSignDate(calendario);
			// No key or chain is given, because the signature is made outside this code.
			sap.setCrypto(null, null, null, PdfSignatureAppearance.WINCER_SIGNED);
			sap.setReason(hashdocument.getReason());
			sap.setLocation(hashdocument.getLocation());
			sap.setAcro6Layers(false);
			sap.setRenderingMode(PdfSignatureAppearance.RenderingMode.NAME_AND_DESCRIPTION);
            // The adbe.pkcs7.sha1 subfilter matches the SHA-1 of the byte range computed below,
            // which is the value the external signer signs.
            PdfSignature dic = new PdfSignature(PdfName.ADOBE_PPKMS, PdfName.ADBE_PKCS7_SHA1);
			dic.setDate(new PdfDate(sap.getSignDate()));
			if (sap.getReason() != null)
				dic.setReason(sap.getReason());
			if (sap.getLocation() != null)
				dic.setLocation(sap.getLocation());
			sap.setCryptoDictionary(dic);
            HashMap<PdfName, Integer> exc = new HashMap<PdfName, Integer>();
			// The Contents placeholder is hex-written inside angle brackets, so 15000 bytes take
			// 15000 * 2 + 2 = 30002 characters. Only this placeholder is left out of the hashed
			// range.
			exc.put(PdfName.CONTENTS, new Integer(csize * 2 + 2));
			// preClose fixes the file layout and writes everything but Contents; the range stream
			// exists only after this, and the stamper stays open until joinPDF calls close.
			sap.preClose(exc);
			hashdocument.sap = sap;
			hashdocument.signedPDF = msT;
			MessageDigest sha = MessageDigest.getInstance("SHA1");
			InputStream s = sap.getRangeStream();
			
			// the file copy reads its own range stream so that s is still unread for the digest
			String saveTo = "d:/pdfFirmado/hhh" + i + ".pdf";
			try {
				PDFDigitalSignUtils.createFileFromBytes(saveTo, getBytes(sap.getRangeStream()));
			} catch (SignException e) {
				e.printStackTrace();
			}
			
		    int read=0;
		    byte buff[] = new byte[8192];
		    // read returns -1 at end of stream, which ends the loop.
		    while ((read = s.read(buff, 0, 8192)) > 0)
		      sha.update(buff, 0, read);
		    
		    // Base64 output never contains "%", so the separator cannot clash with a hash.
		    hashesDocuments = hashesDocuments + Base64.getEncoder().encodeToString(sha.digest()) + "%";
		    System.out.println(hashesDocuments);
			
		}
		
		return hashesDocuments;
	}
			
	/**
	 * Pairs signature i with document i. split drops the trailing empty item, so "A%B%" gives two
	 * signatures. More signatures than documents throws IndexOutOfBoundsException; fewer leaves
	 * the later documents unfinished. Returns one signed PDF per signature, carrying the document
	 * id.
	 */
	public static LinkedList<PDFDigitalSignedDocument> joinPDF(LinkedList<PDFDigitalHashDocument> listHashDocuments, String HashesSigned, boolean isTimeStamp, String TSA) throws
			Exception {
		
		// Must equal the value in getHashes: the Contents written here fill the space reserved there.
		int csize = 15000;
		LinkedList<PDFDigitalSignedDocument> listaDocumentos = new LinkedList<PDFDigitalSignedDocument> ();
		String[] signatures = HashesSigned.split("%");
		
		System.out.println("lis: " + signatures.length);
		
		for (int i=0; i<signatures.length; i++ ) {
            PDFDigitalHashDocument hashdocument = listHashDocuments.get(i);
            // The appearance that getHashes prepared, and the stream it writes to, hold the very
            // bytes whose hash was signed.
            PdfSignatureAppearance sap = hashdocument.sap;

			PdfDictionary dic2 = new PdfDictionary();
			String signature = signatures[i];
			// A CMS shorter than csize is padded with zero bytes. One longer than 15000 bytes makes
			// arraycopy throw ArrayIndexOutOfBoundsException.
			byte[] outc = new byte[csize];
			// The MIME decoder skips line breaks in the incoming Base64.
			byte[] cms = Base64.getMimeDecoder().decode(signature);
			
			if (isTimeStamp) {
	            // Each signer's signature value is hashed with SHA-1 and sent to the TSA. The
	            // returned token replaces any unsigned attributes that signer had. The rebuilt
	            // CMS, token included, must still fit in csize.
	            CMSSignedData sd = new CMSSignedData(cms);
	            ArrayList newSigners = new ArrayList();
	            for (Iterator it = sd.getSignerInfos().getSigners().iterator(); it.hasNext();) {
	                SignerInformation si = (SignerInformation)it.next();
	                byte[] signedDigest = si.getSignature();
	                MessageDigest sha1 = MessageDigest.getInstance("SHA1");
	                byte[] timeStampHash = sha1.digest(signedDigest);
	                TimeStampServicesUtil tss = new TimeStampServicesUtil(TSA, "1.3.6.1.4.1.23267.60.1");
	                // The PKCS#12 path and password for the TSA request come from the system
	                // properties tsaRequestP12 and tsaRequestP12Password, with built-in fallbacks.
	                ASN1InputStream aIn1 = new ASN1InputStream(tss.requestTimeStamp(timeStampHash, true, PDFDigitalSignUtils.getBytesFromFile(System.getProperty("tsaRequestP12", "D:/certificado.p12")), System.getProperty("tsaRequestP12Password", "<P12_PASSWORD>")).getEncoded());  
	                DERObject derObj = aIn1.readObject();  
	                Hashtable ht = new Hashtable();  
	                DERSet derSet = new DERSet(derObj);  
	                Attribute unsignAtt = new Attribute(new DERObjectIdentifier(ID_TIME_STAMP_TOKEN), derSet);  
	                ht.put(ID_TIME_STAMP_TOKEN, unsignAtt);  
	                AttributeTable unsignedAtts = new AttributeTable(ht);
	                // replaceUnsignedAttributes returns a new signer and leaves sd unchanged, so
	                // replaceSigners then builds a new CMS from the collected signers.
	                newSigners.add(SignerInformation.replaceUnsignedAttributes(si, unsignedAtts));
	            }
	            SignerInformationStore newSignerInformationStore = new SignerInformationStore(newSigners);  
	            CMSSignedData newSd = CMSSignedData.replaceSigners(sd, newSignerInformationStore);  
	            System.arraycopy(newSd.getEncoded(), 0, outc, 0, newSd.getEncoded().length);  
			} else {
		        System.arraycopy(cms, 0, outc, 0, cms.length); 
			}

			
	        // Hex writing matches the placeholder: 15000 bytes become 30000 hex digits plus two
	        // brackets, the 30002 reserved in getHashes.
	        dic2.put(PdfName.CONTENTS, new PdfString(outc).setHexWriting(true));
	        // close writes Contents into the reserved placeholder and completes the output in
	        // the stream that getHashes created the stamper over.
	        sap.close(dic2);
	        
	        InputStream decodedInput =
	        	    new ByteArrayInputStream(hashdocument.signedPDF.toByteArray());
	        // For a ByteArrayInputStream, available() is the full remaining length, so this copies
	        // the whole signed PDF.
	        byte[] byFileData = new byte[decodedInput.available()];
	        decodedInput.read(byFileData, 0, decodedInput.available());

	        listaDocumentos.add(new PDFDigitalSignedDocument(listHashDocuments.get(i).getIdHashDocument(), byFileData));
		}
		
		
		return listaDocumentos;
	}


	/**
	 * Loads a PKCS#12 keystore from the path and returns the certificate under its first alias.
	 * Each checked exception becomes a SignException with a message.
	 */
	private static X509Certificate getSignerCertificate(String pathP12, String password) throws SignException {

        // addProvider makes no change if a provider with the same name is already installed, so
        // repeat calls add no duplicates.
        Security.addProvider(new BouncyCastleProvider());

        try {
			KeyStore ks = null;
	        String p12CurrentPassword = new String();

	        FileInputStream is = new FileInputStream(pathP12);
			ks = KeyStore.getInstance("pkcs12");
			ks.load(is, p12CurrentPassword.toCharArray());
	        is.close();
	        // An empty keystore makes nextElement throw NoSuchElementException, which none of the
	        // catches maps.
	        String alias = ks.aliases().nextElement();
	        return (X509Certificate)ks.getCertificate(alias);
		} catch (FileNotFoundException e) {
			throw new SignException(PDFDigitalHashCopiCamilo.class + ": archivo correspondiente al certificado digital no encontrqado");
		} catch (KeyStoreException e) {
			throw new SignException(PDFDigitalHashCopiCamilo.class + ": No es posible inicializar el almacen de llaves de java");
		} catch (NoSuchAlgorithmException e) {
			throw new SignException(PDFDigitalHashCopiCamilo.class + ": Se ha presentado un error en la instanciacion del certificado X509 " + e.getMessage());
		} catch (CertificateException e) {
			throw new SignException(PDFDigitalHashCopiCamilo.class + ": Se ha presentado un error al momento de generar el certificado X509 " + e.getMessage());
		} catch (IOException e) {
			throw new SignException(PDFDigitalHashCopiCamilo.class + ": Se ha presentado un error en la lectura del certificado X509 " + e.getMessage());
		}
	}

	/**
	 * True exactly when parsing throws no IOException. Other runtime exceptions propagate to the
	 * caller.
	 */
	public static Boolean isAGoodPdf(byte[] PDF) {
		Boolean isGood = false;
		try {
			new PdfReader(PDF);
			isGood = true;
		} catch (IOException e) {
		}
		
		return isGood;
	}
	
	/**
	 * Reads the stream to its end. A ByteArrayInputStream is read in one call sized by
	 * available(); any other stream is copied through a 1024-byte buffer until read returns -1.
	 * Neither branch closes the stream.
	 */
	public static byte[] getBytes(InputStream is) throws IOException {
		int len;
		int size = 1024;
		byte[] buf;
		if ( !(is instanceof ByteArrayInputStream) ) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			buf = new byte[size];
			while ((len = is.read(buf, 0, size)) != -1)
				bos.write(buf, 0, len);
			buf = bos.toByteArray();
		} else {
			size = is.available();
			buf = new byte[size];
			len = is.read(buf, 0, size);
		}
	return buf;
}

}
