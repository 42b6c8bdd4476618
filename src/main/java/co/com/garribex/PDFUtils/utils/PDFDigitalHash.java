/*
 * Signs PDFs in two passes while the private key stays outside this code. getHashes prepares each
 * document with an empty signature field of fixed reserved size. It stores the appearance and
 * output stream on the document object and returns Base64 SHA-1 digests of the signed byte ranges,
 * each followed by "%". The caller signs those digests elsewhere and passes the CMS blobs, in the
 * same order, to joinPDF with the same document objects. joinPDF can add a timestamp token to each
 * signer, writes the blob into the reserved space and collects the finished bytes.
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

public class PDFDigitalHash {

	/**
	 * OID under which joinPDF stores the timestamp token as an unsigned attribute of each signer.
	 */
	private static final String ID_TIME_STAMP_TOKEN = "1.2.840.113549.1.9.16.2.14";
	
	
	/**
	 * Changes each document by setting its sap and signedPDF fields, which joinPDF later reads, so
	 * the same objects must be passed to joinPDF.
	 */
	public static String getHashes(List<PDFDigitalHashDocument> listHashDocuments) throws IOException, DocumentException, NoSuchAlgorithmException {

		// Byte budget for the CMS blob; joinPDF uses the same 15000, so both values must stay
		// equal.
		int csize = 15000;
		String hashesDocuments = "";
		
		for(int i = 0; i < listHashDocuments.size(); i++) {
			
			ByteArrayOutputStream msT = new ByteArrayOutputStream();
			//Documento por firmar
			PDFDigitalHashDocument hashdocument=listHashDocuments.get(i);
			PdfReader reader = new PdfReader(hashdocument.getHashDocumentBytes());													
			//Objeto de firma digital
			PdfStamper stp = PdfStamper.createSignature(reader, msT, '\0', null,
					true);

			Calendar calendario = Calendar.getInstance();

			PdfSignatureAppearance sap = stp.getSignatureAppearance();
			sap.setSignDate(calendario);
			// No key or certificate is given, so iText leaves the signature contents empty for an
			// external signer to fill.
			sap.setCrypto(null, null, null, PdfSignatureAppearance.WINCER_SIGNED);
			sap.setReason(hashdocument.getReason());
			sap.setLocation(hashdocument.getLocation());
			sap.setAcro6Layers(false);
			sap.setRenderingMode(PdfSignatureAppearance.RenderingMode.NAME_AND_DESCRIPTION);
			PdfSignature dic = new PdfSignature(PdfName.ADOBE_PPKMS,
					PdfName.ADBE_PKCS7_SHA1);
			dic.setDate(new PdfDate(sap.getSignDate()));
			if (sap.getReason() != null)
				dic.setReason(sap.getReason());
			if (sap.getLocation() != null)
				dic.setLocation(sap.getLocation());
			
			
			sap.setCryptoDictionary(dic);			
			HashMap exc = new HashMap();
			// Each signature byte takes two hex digits, plus two characters for the hex string's
			// angle brackets: 15000 * 2 + 2 = 30002 characters reserved for Contents.
			exc.put(PdfName.CONTENTS, new Integer(csize * 2 + 2));
			// preClose writes the whole document except the reserved Contents gap; the document
			// stays open until sap.close in joinPDF.
			sap.preClose(exc);
			//Se guarda el objeto sap para volverlo a cargar en la firma
			hashdocument.sap = sap;
			hashdocument.signedPDF = msT;
			
			
			MessageDigest sha=MessageDigest.getInstance("SHA1");
			// The range stream yields the document bytes with the reserved Contents gap left out,
			// which is exactly what the signature must cover.
			InputStream s = sap.getRangeStream();
			int read = 0;
			byte[] buff = new byte[8192];
            while ((read = s.read(buff, 0, 8192)) > 0)
            {
            	sha.update(buff, 0, read);
            }
            
            // Every digest ends with "%", so two documents give "a%b%"; String.split in joinPDF
            // drops the trailing empty piece.
            hashesDocuments = hashesDocuments + Base64.getEncoder().encodeToString(sha.digest()) + "%";
            System.out.println(hashesDocuments);
			
		}

		return hashesDocuments;

	}
	
	/**
	 * Signature i goes with document i. More signatures than documents makes get(i) throw
	 * IndexOutOfBoundsException; fewer leaves the remaining documents unclosed.
	 */
	public static LinkedList<PDFDigitalSignedDocument> joinPDF(LinkedList<PDFDigitalHashDocument> listHashDocuments, String HashesSigned, boolean isTimeStamp, String TSA) throws Exception {
		
		int csize = 15000;
		LinkedList<PDFDigitalSignedDocument> listaDocumentos = new LinkedList<PDFDigitalSignedDocument>();
		
		String[] signatures = HashesSigned.split("%");
		
		System.out.println("lis: "+signatures.length);
		for(int i = 0; i < signatures.length; i++) {
			
			//Documento por firmar, con la apariencia que getHashes preparó y el flujo en que escribe
			PDFDigitalHashDocument hashdocument=listHashDocuments.get(i);
			PdfSignatureAppearance sap = hashdocument.sap;

            //Objeto donde se guarda la firma
			PdfDictionary dic2 = new PdfDictionary();

			//Se obtiene el String de la firma en base 64
			String signature = signatures[i];
			//Se decodifica la firma
			
        	byte[] outc = new byte[csize];
            // The MIME decoder accepts Base64 that contains line breaks.
            byte[] cms = Base64.getMimeDecoder().decode(signature);

            
            if(isTimeStamp) {
            	
            	//Se agrega el timestamp a la firma
				CMSSignedData sd = new CMSSignedData(cms);
				ArrayList newSigners = new ArrayList();
				//	Itera todos los firmantes
				for (Iterator it = sd.getSignerInfos().getSigners().iterator(); it.hasNext();) {
					
					SignerInformation si =(SignerInformation) it.next();
					byte[] signedDigest = si.getSignature();
					MessageDigest sha1 = MessageDigest.getInstance("SHA1");
					// The timestamp covers the SHA-1 of the signer's signature value, not the
					// document digest.
					byte[] timeStampHash = sha1.digest(signedDigest);
					TimeStampServicesUtil tss = new TimeStampServicesUtil(TSA, "1.3.6.1.4.1.23267.60.1");
					org.bouncycastle.tsp.TimeStampToken token = tss.requestTimeStamp(timeStampHash, true, PDFDigitalSignUtils.getBytesFromFile(System.getProperty("tsaRequestP12", "D:/certificado.p12")), System.getProperty("tsaRequestP12Password", "<p12-password>"));
					DERObject derObj = new ASN1InputStream( token.getEncoded() ).readObject();
						
					Hashtable<String, Attribute> ht = new Hashtable<String, Attribute>();
					
					DERSet derSet = new DERSet( derObj );
					Attribute unsignAtt = new Attribute( new DERObjectIdentifier( ID_TIME_STAMP_TOKEN ), derSet);
					ht.put(ID_TIME_STAMP_TOKEN, unsignAtt);
					AttributeTable unsignedAtts = new AttributeTable(ht);
						
					// replaceUnsignedAttributes swaps in the whole table, so any unsigned
					// attribute the signer already had is dropped and only the token remains.
					newSigners.add(SignerInformation.replaceUnsignedAttributes(si, unsignedAtts));
				}
				SignerInformationStore newSignerInformationStore = new SignerInformationStore(newSigners);
				// The re-encoded CMS must fit in outc. Past 15000 bytes the arraycopy throws; a
				// shorter blob leaves trailing zero bytes as padding.
				CMSSignedData newSd = CMSSignedData.replaceSigners(sd,newSignerInformationStore);
				//	----------------------   Fin de TimeStamp ------------------------------
                
                System.arraycopy(newSd.getEncoded(),0, outc, 0, newSd.getEncoded().length);
            	
            } else {
            	
                // The same 15000-byte limit and zero padding apply to the blob as received.
                System.arraycopy(cms,0, outc, 0, cms.length);
                	
            }
        	

            // Hex writing matches the hex-string gap that preClose reserved.
            dic2.put(PdfName.CONTENTS,new PdfString(outc).setHexWriting(true));
			// close fills the reserved gap and finishes writing into hashdocument.signedPDF, so it
			// must run before those bytes are read below.
			sap.close(dic2);
			
			
			//Se guarda el documento firmado en la lista
			InputStream decodedInput = new ByteArrayInputStream(hashdocument.signedPDF.toByteArray());
			// For a ByteArrayInputStream, available() is the full remaining length, so the single
			// read copies the whole signed PDF.
			byte[] byFileData = new byte[decodedInput.available()];
			decodedInput.read(byFileData, 0, decodedInput.available());
			listaDocumentos.add(new PDFDigitalSignedDocument(listHashDocuments.get(i).getIdHashDocument(), byFileData));
						
		}
		
		return listaDocumentos;
		
	}	
	
	/**
	 * Returns the certificate of the first alias in a PKCS#12 file and maps each checked failure
	 * to a SignException with a descriptive message.
	 */
	private static X509Certificate getSignerCertificate(String pathP12, String password)
			throws SignException {
		// addProvider does nothing if the provider is already installed, so repeated calls do no
		// harm.
		Security.addProvider(new BouncyCastleProvider());
		FileInputStream is = null;
		KeyStore ks = null;
		try {
			String p12CurrentPassword = new String();
			is = new FileInputStream(pathP12);
			ks = KeyStore.getInstance("pkcs12");
			ks.load(is, p12CurrentPassword.toCharArray());
			is.close();
			// Only the first alias is used; any other entries in the store are ignored.
			String alias = ks.aliases().nextElement();
			return (X509Certificate) ks.getCertificate(alias);
		} catch (FileNotFoundException e) {
			throw new SignException(
					PDFDigitalHashCopiCamilo.class + ": archivo correspondiente al certificado digital no encontrqado");
		} catch (KeyStoreException e) {
			throw new SignException(
					PDFDigitalHashCopiCamilo.class + ": No es posible inicializar el almacen de llaves de java");
		} catch (NoSuchAlgorithmException e) {
			throw new SignException(PDFDigitalHashCopiCamilo.class
					+ ": Se ha presentado un error en la instanciacion del certificado X509 "
					+ e.getMessage());
		} catch (CertificateException e) {
			throw new SignException(PDFDigitalHashCopiCamilo.class
					+ ": Se ha presentado un error al momento de generar el certificado X509 "
					+ e.getMessage());
		} catch (IOException e) {
			throw new SignException(PDFDigitalHashCopiCamilo.class
					+ ": Se ha presentado un error en la lectura del certificado X509 "
					+ e.getMessage());
		}
	}
	
	/**
	 * Returns true only when PdfReader parses the bytes without an IOException; the reader itself
	 * is not kept.
	 */
	public static Boolean isAGoodPdf(byte[] PDF) {
		Boolean isGood = false;
		try {
			PdfReader reader = new PdfReader(PDF);
			isGood = true;
		} catch (IOException e) {
			
		}
		
		return isGood;
	}
	
	public static byte[] getBytes(InputStream is) throws IOException {

        int len;
        int size = 1024;
        byte[] buf;
        
        // A ByteArrayInputStream reports its remaining size, so one read gets everything; other
        // streams are copied in 1024-byte chunks until read returns -1.
        if (is instanceof ByteArrayInputStream) {
          size = is.available();
          buf = new byte[size];
          len = is.read(buf, 0, size);
        } else {
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          buf = new byte[size];
          while ((len = is.read(buf, 0, size)) != -1)
            bos.write(buf, 0, len);
          buf = bos.toByteArray();
        }
        return buf;
      }

}
