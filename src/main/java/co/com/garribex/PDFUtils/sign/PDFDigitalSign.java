package co.com.garribex.PDFUtils.sign;

import co.com.garribex.PDFUtils.exception.PDFCRLException;
import co.com.garribex.PDFUtils.exception.SignException;
import co.com.garribex.PDFUtils.sign.crlManage.CRLManage;
import co.com.garribex.PDFUtils.utils.TimeStampServicesUtil;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfDate;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfPKCS7;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignature;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CRL;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cms.CMSAttributeTableGenerationException;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Represents a PDF Digital Sign object who contains all things to sign, like the
 * certificate, the PDF source and other custom stuff and a signature.
 *
 */
public class PDFDigitalSign {
	
	/** Pkcs12 Certificate */
	private byte[] pkcs12certificate;
	/**Password to recover PrivateKey */
	private char[] password;
	/** PDF Source */
	private byte[] sourcePDF;
	/** Signed PDF */
	private byte[] signedPDF;
	/** signImage */
	private byte[] signImage;
	/**String with the reason to sign*/
	private String signReason;
	/**KeyStore*/
	private KeyStore ks;
	/**Alias */
	private String alias;
	/**Signing Location*/
	private String signLocation;
	
	/** PDF Sign position data */
	private PDFDigitalSignPosition pdfDigitalSignPosition;
	
	/** Kind of CRL download */
	private String crlDownloadType;
	
	/** Path for CRL File */ 
	private String crlLocalPath;
	
	/** TimeStap server */
	private String tsaURL;
	/** TimeStap  Police OID*/
	private String tsaPolicyOID;
	/** Password of cert to sign request to TSA*/
	private String passwordOfCertToSignTSARequest;
	/** 
	 * Certificate that will be used to sign time stamp requests */
	private byte[] certificateToSignTSARequest;
	/**
	 * Creates and @{link PDFDigitalSign} object with the PKCS12 certificate and its password, 
	 * the PDF to sign and the signature data.
	 * 
	 * @param pkcs12certificate the PKCS12 certificate as byte[]
	 * @param password the certificate's password
	 */
	public PDFDigitalSign(byte[] pkcs12certificate, char[] password, byte[] sourcePDF, byte[] signImage, String signReason, String signLocation, String tsaURL, String tsaPolicyOID, byte[] certificateToSignTSARequest,String passwordOfCertToSignTSARequest){
		this.pkcs12certificate = pkcs12certificate;
		this.password=password;
		this.sourcePDF = sourcePDF;
		this.signImage = signImage;
		this.signReason = signReason;
		this.signLocation = signLocation;
		pdfDigitalSignPosition= new PDFDigitalSignPosition();
		this.crlDownloadType=CRLManage.CRL_DOWNLOAD_TYPE_REMOTE;
		this.tsaPolicyOID=tsaPolicyOID;
		this.tsaURL=tsaURL;
		this.passwordOfCertToSignTSARequest=passwordOfCertToSignTSARequest;
		this.certificateToSignTSARequest=certificateToSignTSARequest;
	}
	
	public PDFDigitalSign(byte[] store, char[] password, byte[] document) {
		this(store, password,document,null,"","","","",new byte[0],"");
	}
	
	public PDFDigitalSign(KeyStore keystore,String alias, byte[] document) {
		this(null,new char[0],document);
		this.ks=keystore;
		this.alias=alias;
	}

	/**
	 * Creates a @{link PDFDigitalSignPosition} for signature.
	 */
	public void setPDFSignPosition(int signPage, int lowerLeftX, int lowerLeftY, int upperRightX, int upperRightY,
			String signFieldName) {
		pdfDigitalSignPosition.setSignPage(signPage);
		pdfDigitalSignPosition.setLowerLeftX(lowerLeftX);
		pdfDigitalSignPosition.setLowerLeftY(lowerLeftY);
		pdfDigitalSignPosition.setUpperRightX(upperRightX);
		pdfDigitalSignPosition.setUpperRightY(upperRightY);
		pdfDigitalSignPosition.setSignFieldName(signFieldName);
		
	}
	
	
	/**
	 * <p>
	 *  Sign the PDF with an invisible signature.
	 * </p> 
	 * 
	 * @param cosign true if the signature is a cosignature
	 * @param timeStamp true to request a time stamp to the @this.tsaURL server
	 * @param signTSARequest true if signTSARequest is required to be valid by the TSA server
	 * 
	 * @throws SignException if anything fails when signing operation it is thrown this exception with the error in the {@link Exception#getMessage()}.
	 * @throws PDFCRLException if crl is invalid
	 */
	public byte[] sign(boolean cosign, boolean timeStamp,boolean signTSARequest) throws SignException, PDFCRLException {
		signedPDF=this.sign(cosign,false, timeStamp,signTSARequest, null,false,PdfSignatureAppearance.RenderingMode.DESCRIPTION, null);
		return signedPDF;
	}
	
	/**
	 * <p>
	 *  Sign the PDF with a visible signature. it allows specifying a content for the signature, fot instance, who signed and who validated it.
	 * </p> 
	 * 
	 * @param cosign true if the signature is a cosignature
	 * @param timeStamp true to request a time stamp to the @this.tsaURL server
	 * @param signTSARequest true if signTSARequest is required to be valid by the TSA server
	 * @param content can me neither a signerName and a validatorName or just a signerName, depends if the PDF has validation sticker
	 * @param validationImage should be true if the pdf has validation sticker
	 * @param render the {@link PdfSignatureAppearance.RenderingMode} 
	 * 
	 * @throws SignException if anything fails when signing operation it is thrown this exception with the error in the {@link Exception#getMessage()}.
	 * @throws PDFCRLException if crl is invalid
	 * 
	 */
	public byte[] sign(boolean cosign, boolean timeStamp, boolean signTSARequest, String content, boolean validationImage, PdfSignatureAppearance.RenderingMode render,byte[] signaturegraphic) throws SignException, PDFCRLException {
		signedPDF=this.sign(cosign,true, timeStamp, signTSARequest, content, validationImage, render,signaturegraphic);
		return signedPDF;
	}
	
	/**
	 * <p>
	 * Signs the pdf using the pkcs12certificate and password that were set in the constructors, or the preloaded key store.
	 * </p> 
	 * @param cosign true if the signature is a cosignature
	 * @param visible true for a visible signature
	 * @param timeStamp true to request a time stamp to the @this.tsaURL server
	 * @param signTSARequest true if signTSARequest is required to be valid by the TSA server
	 * @param content can me neither a signerName and a validatorName or just a signerName, depends if the PDF has validation sticker
	 * @param validationImage should be true if the pdf has validation sticker
	 * @param render the {@link PdfSignatureAppearance.RenderingMode} 
	 *
	 * @throws SignException if KeyStore instances throw KeyStoreException or it alg is not supported or certificate is invalid
	 * @throws PDFCRLException 
	 * 
	 */
	private byte[] sign(boolean cosign,boolean visible, boolean timeStamp, boolean signTSARequest, String content, boolean validationImage, PdfSignatureAppearance.RenderingMode render, byte[] signaturegraphic) throws SignException, PDFCRLException {
			try{
				if (this.ks==null){
					ks = KeyStore.getInstance("pkcs12"); 
					ByteArrayInputStream certificate=new ByteArrayInputStream(pkcs12certificate);
					ks.load(certificate, password);
					alias=ks.aliases().nextElement();
				}
				
				PrivateKey key=(PrivateKey)ks.getKey(alias, password);
				Certificate[] chain = ks.getCertificateChain(alias);
				CRL[] crls = new CRLManage(chain, crlDownloadType, crlLocalPath).loadCRL();
				PdfReader reader=new PdfReader(sourcePDF);
				ByteArrayOutputStream signedPDFOutputStream = new ByteArrayOutputStream();
				PdfStamper stp=PdfStamper.createSignature(reader, signedPDFOutputStream, '\0',null,cosign);
				PdfSignatureAppearance sap=stp.getSignatureAppearance();
				sap.setCrypto(key, chain, crls, PdfSignatureAppearance.WINCER_SIGNED);
				sap.setReason(signReason);
				sap.setLocation(signLocation);
				sap.setSignDate(Calendar.getInstance());
				sap.setRenderingMode(render);
				sap.setAcro6Layers(!validationImage);
				if (content!=null)
					sap.setLayer2Text(content);
				if (signImage!=null)
					sap.setImage(Image.getInstance(signImage));
				if (signaturegraphic!=null)
					sap.setSignatureGraphic(Image.getInstance(signaturegraphic));
				if(visible){
					sap.setVisibleSignature(new Rectangle (pdfDigitalSignPosition.getLowerLeftX(), pdfDigitalSignPosition.getLowerLeftY(), pdfDigitalSignPosition.getUpperRightX(), pdfDigitalSignPosition.getUpperRightY()), pdfDigitalSignPosition.getSignPage(), pdfDigitalSignPosition.getSignFieldName());
				}
				if (timeStamp){
					generateTimeStamp(sap,chain, key, crls, signTSARequest, certificateToSignTSARequest, passwordOfCertToSignTSARequest);
				}
				if(!sap.isPreClosed()){
					stp.close();
				}
				return signedPDFOutputStream.toByteArray();
			}catch (KeyStoreException e){
				throw new SignException("co.com.garribex.pdfUtils.PDFDigitalSign ::sig:: KeyStore.getInstance. Description: "+e.getMessage());
			}catch (NoSuchAlgorithmException e){
				throw new SignException("co.com.garribex.pdfUtils.PDFDigitalSign ::sig:: ks.load. Description: "+e.getMessage());
			}catch (CertificateException e){
				throw new SignException("co.com.garribex.pdfUtils1.PDFDigitalSign ::sig:: ks.load. Description: "+e.getMessage());
			}catch (IOException e){
				throw new SignException("co.com.garribex.pdfUtils1.PDFDigitalSign ::sig:: ks.load. Description: "+e.getMessage());
			}catch (UnrecoverableKeyException e){
				throw new SignException("co.com.garribex.pdfUtils1.PDFDigitalSign ::sig:: ks.getKey. Description: "+e.getMessage());
			}catch (DocumentException e){
				throw new SignException("co.com.garribex.pdfUtils1.PDFDigitalSign ::sig:: PdfStamper.createSignature. Description: "+e.getMessage());
			}
	}
	private void generateTimeStamp(PdfSignatureAppearance sap,Certificate[] chain, PrivateKey key,CRL[] crl, boolean signRequest, byte[] tsaRequestCertificate, String tsaRequestPassword) throws SignException {
		try{
			PdfSignature dic=new PdfSignature(PdfName.ADOBE_PPKMS, PdfName.ADBE_PKCS7_SHA1);
			dic.setDate(new PdfDate(sap.getSignDate()));
			dic.setName(PdfPKCS7.getSubjectFields((X509Certificate)chain[0]).getField("CN"));
			if (sap.getReason()!=null)
				dic.setReason(sap.getReason());
			if (sap.getLocation()!=null)
				dic.setLocation(sap.getLocation());
			sap.setCryptoDictionary(dic);
			int csize = 15000;
			HashMap<PdfName, Integer> exc=new HashMap<PdfName, Integer>();
			exc.put(PdfName.CONTENTS, new Integer(csize*2+2));
			sap.preClose( exc);
			MessageDigest md = MessageDigest.getInstance("SHA1");
			InputStream s=sap.getRangeStream();
			int read = 0;
			byte[] buff = new byte[8192];
			while ((read=s.read(buff,0,8192))>0) {
				md.update(buff, 0, read);
			}
			byte[] hash=md.digest();
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			CMSAttributeTableGenerator unsignedAttributeTableGenerator=new CMSAttributeTableGenerator(){
				@SuppressWarnings("rawtypes")
				public AttributeTable getAttributes(Map parameters) throws CMSAttributeTableGenerationException{

					AttributeTable attributeTable = null;
					byte[] signatureBytes=(byte[])parameters.get("encryptedDigest");
					try{

						MessageDigest d = MessageDigest.getInstance("SHA1");
						byte[] signatureHash = d.digest(signatureBytes);
						TimeStampServicesUtil tss=new TimeStampServicesUtil(tsaURL,tsaPolicyOID);
						final DERObject obj = new ASN1InputStream(tss.requestTimeStamp(signatureHash,signRequest,tsaRequestCertificate, tsaRequestPassword).getEncoded()).readObject();
						final DERSet s = new DERSet(obj);
						final Attribute att = new Attribute(TimeStampServicesUtil.id_signatureTimeStampToken,s);
						 @SuppressWarnings("unchecked")
						 	final Hashtable oh = new Hashtable(); 
						 oh.put(TimeStampServicesUtil.id_signatureTimeStampToken, att);
						 attributeTable = new AttributeTable(oh);
						return attributeTable;

					}catch(Exception e){
						 throw new CMSAttributeTableGenerationException(
					                e.getMessage(), e);
					}

				}

			};
			generator.addSigner(key, (X509Certificate)chain[0], CMSSignedDataGenerator.DIGEST_SHA1, new DefaultSignedAttributeTableGenerator(), unsignedAttributeTableGenerator);
			List<Object> chainAndCrls = new ArrayList<Object>();
			if(chain!=null){
				chainAndCrls.addAll(Arrays.asList(chain));
			}
			if(crl!=null){
				chainAndCrls.addAll(Arrays.asList(crl));
			}
			Security.addProvider(new BouncyCastleProvider());
			CertStore chainStore = CertStore.getInstance("Collection", new CollectionCertStoreParameters(chainAndCrls), "BC");
			generator.addCertificatesAndCRLs(chainStore);
			CMSProcessable content = new CMSProcessableByteArray(hash);
			CMSSignedData signedData = generator.generate(content, true, "BC");
			byte[] signedDataDerBytes = signedData.getEncoded();
			byte[] outc = new byte[csize];
			
			PdfDictionary dic2 = new PdfDictionary();
			System.arraycopy(signedDataDerBytes, 0, outc, 0, signedDataDerBytes.length);
			dic2.put(PdfName.CONTENTS,new PdfString(outc).setHexWriting(true));
			sap.close(dic2);
		}catch (DocumentException e){
			throw new SignException("co.com.garribex.pdfUtils.PDFDigitalSign ::sig:: ks.load. Description: "+e.getMessage());
		}catch (IOException e){
			throw new SignException("co.com.garribex.pdfUtils.PDFDigitalSign ::sig:: ks.load. Description: "+e.getMessage());
		}catch (NoSuchAlgorithmException e){
			throw new SignException("co.com.garribex.pdfUtils.PDFDigitalSign ::sig:: ks.load. Description: "+e.getMessage());
		}catch (InvalidAlgorithmParameterException e){
			throw new SignException("co.com.garribex.pdfUtils.PDFDigitalSign ::sig:: ks.load. Description: "+e.getMessage());
		}catch (NoSuchProviderException e){
			throw new SignException("co.com.garribex.pdfUtils.PDFDigitalSign ::sig:: ks.load. Description: "+e.getMessage());
		}catch (CertStoreException e){
			throw new SignException("co.com.garribex.pdfUtils.PDFDigitalSign ::sig:: ks.load. Description: "+e.getMessage());
		}catch (CMSException e){
			throw new SignException("co.com.garribex.pdfUtils.PDFDigitalSign ::sig:: ks.load. Description: "+e.getMessage());
		} 
	 }
	private int obtenerTamanioFirma(PdfSignatureAppearance sap,Certificate[] chain, PrivateKey key,CRL[] crl, boolean signRequest, byte[] tsaRequestCertificate, String tsaRequestPassword) throws SignException {
		try{
			PdfSignature dic=new PdfSignature(PdfName.ADOBE_PPKMS, PdfName.ADBE_PKCS7_SHA1);
			dic.setDate(new PdfDate(sap.getSignDate()));
			dic.setName(PdfPKCS7.getSubjectFields((X509Certificate)chain[0]).getField("CN"));
			if (sap.getReason()!=null)
				dic.setReason(sap.getReason());
			if (sap.getLocation()!=null)
				dic.setLocation(sap.getLocation());
			sap.setCryptoDictionary(dic);
			int csize = 15000;
			HashMap<PdfName, Integer> exc=new HashMap<PdfName, Integer>();
			exc.put(PdfName.CONTENTS, new Integer(csize*2+2));
			sap.preClose( exc);
			MessageDigest md = MessageDigest.getInstance("SHA1");
			InputStream s=sap.getRangeStream();
			int read = 0;
			byte[] buff = new byte[8192];
			while ((read=s.read(buff,0,8192))>0) {
				md.update(buff, 0, read);
			}
			byte[] hash=md.digest();
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			CMSAttributeTableGenerator unsignedAttributeTableGenerator=new CMSAttributeTableGenerator(){
				@SuppressWarnings("rawtypes")
				public AttributeTable getAttributes(Map parameters) throws CMSAttributeTableGenerationException{

					AttributeTable attributeTable = null;
					byte[] signatureBytes=(byte[])parameters.get("encryptedDigest");
					try{

						MessageDigest d = MessageDigest.getInstance("SHA1");
						byte[] signatureHash = d.digest(signatureBytes);
						TimeStampServicesUtil tss=new TimeStampServicesUtil(tsaURL,tsaPolicyOID);
						final DERObject obj = new ASN1InputStream(tss.requestTimeStamp(signatureHash,signRequest,tsaRequestCertificate, tsaRequestPassword).getEncoded()).readObject();
						final DERSet s = new DERSet(obj);
						final Attribute att = new Attribute(TimeStampServicesUtil.id_signatureTimeStampToken,s);
						@SuppressWarnings("unchecked")
						final Hashtable oh = new Hashtable(); 
						oh.put(TimeStampServicesUtil.id_signatureTimeStampToken, att);
						attributeTable = new AttributeTable(oh);
						return attributeTable;

					}catch(Exception e){
						throw new CMSAttributeTableGenerationException(
								e.getMessage(), e);
					}

				}

			};
			generator.addSigner(key, (X509Certificate)chain[0], CMSSignedDataGenerator.DIGEST_SHA1, new DefaultSignedAttributeTableGenerator(), unsignedAttributeTableGenerator);
			List<Object> chainAndCrls = new ArrayList<Object>();
			if(chain!=null){
				chainAndCrls.addAll(Arrays.asList(chain));
			}
			if(crl!=null){
				chainAndCrls.addAll(Arrays.asList(crl));
			}
			Security.addProvider(new BouncyCastleProvider());
			CertStore chainStore = CertStore.getInstance("Collection", new CollectionCertStoreParameters(chainAndCrls), "BC");
			generator.addCertificatesAndCRLs(chainStore);
			CMSProcessable content = new CMSProcessableByteArray(hash);
			CMSSignedData signedData = generator.generate(content, true, "BC");
			byte[] signedDataDerBytes = signedData.getEncoded();
			byte[] outc = new byte[csize];
			PdfDictionary dic2 = new PdfDictionary();

			dic2.put(PdfName.CONTENTS,new PdfString(outc).setHexWriting(true));
			sap.close(dic2);
			return signedDataDerBytes.length;
		}catch (DocumentException e){
			throw new SignException("co.com.garribex.pdfUtils.PDFDigitalSign ::sig:: ks.load. Description: "+e.getMessage());
		}catch (IOException e){
			throw new SignException("co.com.garribex.pdfUtils.PDFDigitalSign ::sig:: ks.load. Description: "+e.getMessage());
		}catch (NoSuchAlgorithmException e){
			throw new SignException("co.com.garribex.pdfUtils.PDFDigitalSign ::sig:: ks.load. Description: "+e.getMessage());
		}catch (InvalidAlgorithmParameterException e){
			throw new SignException("co.com.garribex.pdfUtils.PDFDigitalSign ::sig:: ks.load. Description: "+e.getMessage());
		}catch (NoSuchProviderException e){
			throw new SignException("co.com.garribex.pdfUtils.PDFDigitalSign ::sig:: ks.load. Description: "+e.getMessage());
		}catch (CertStoreException e){
			throw new SignException("co.com.garribex.pdfUtils.PDFDigitalSign ::sig:: ks.load. Description: "+e.getMessage());
		}catch (CMSException e){
			throw new SignException("co.com.garribex.pdfUtils.PDFDigitalSign ::sig:: ks.load. Description: "+e.getMessage());
		} 
	 }
	
	/**
	   * Sign the PDF using the certificate and key stored in a PKCS12 format,
	   * encrypting the output with the given user and owner passwords.
	   * 
	   * @return The signed pdf contents
	   * @throws SignException if anything fails when signing
	   * 
	   */
	public byte[] signCypher(boolean cosign, boolean visible, boolean timeStamp, boolean signTSARequest, String userPassword, String ownerPassword, boolean bitKey128) throws SignException {
		
		try{
			if (this.ks==null){
				ks = KeyStore.getInstance("pkcs12"); 
				ByteArrayInputStream certificate=new ByteArrayInputStream(pkcs12certificate);
				ks.load(certificate, password);
				alias=ks.aliases().nextElement();
			}
			PrivateKey key=(PrivateKey)ks.getKey(alias, password);
			Certificate[] chain = ks.getCertificateChain(alias);
			
			PdfReader reader=new PdfReader(sourcePDF);
			ByteArrayOutputStream signedPDFOutputStream = new ByteArrayOutputStream();
			PdfStamper stp=PdfStamper.createSignature(reader, signedPDFOutputStream, '\0',null,cosign);
			stp.setEncryption(bitKey128,userPassword,ownerPassword, 0);
			PdfSignatureAppearance sap=stp.getSignatureAppearance();
			sap.setCrypto(key, chain, null, PdfSignatureAppearance.WINCER_SIGNED);
			sap.setReason(signReason);
			sap.setLocation(signLocation);
			sap.setSignDate(Calendar.getInstance());
			if (signImage!=null)
				sap.setImage(Image.getInstance(signImage));
			
			/*
			 * Second signature stamper built over a fresh reader of the source
			 */
			PdfReader readerClon=new PdfReader(sourcePDF);
			ByteArrayOutputStream signedPDFOutputStreamClon = new ByteArrayOutputStream();
			PdfStamper stpClon=PdfStamper.createSignature(readerClon, signedPDFOutputStreamClon, '\0',null,cosign);
			PdfSignatureAppearance sapClon=stpClon.getSignatureAppearance();
			sapClon.setCrypto(key, chain, null, PdfSignatureAppearance.WINCER_SIGNED);
			sapClon.setReason(signReason);
			sapClon.setLocation(signLocation);
			sapClon.setSignDate(Calendar.getInstance());
			if (signImage!=null)
				sapClon.setImage(Image.getInstance(signImage));
			
			if(visible){
				sap.setVisibleSignature(new Rectangle (pdfDigitalSignPosition.getLowerLeftX(), pdfDigitalSignPosition.getLowerLeftY(), pdfDigitalSignPosition.getUpperRightX(), pdfDigitalSignPosition.getUpperRightY()), pdfDigitalSignPosition.getSignPage(), pdfDigitalSignPosition.getSignFieldName());
			}
			if (timeStamp){
				generateTimeStamp(sap,chain, key, null, signTSARequest, certificateToSignTSARequest, passwordOfCertToSignTSARequest);
			}
			if(!sap.isPreClosed()){
				stp.close();
			}
			signedPDF=signedPDFOutputStream.toByteArray();
			return signedPDF;
		}catch (KeyStoreException e){
			throw new SignException("co.com.garribex.pdfUtils.PDFDigitalSign ::sig:: KeyStore.getInstance. Description: "+e.getMessage());
		}catch (NoSuchAlgorithmException e){
			throw new SignException("co.com.garribex.pdfUtils.PDFDigitalSign ::sig:: ks.load. Description: "+e.getMessage());
		}catch (CertificateException e){
			throw new SignException("co.com.garribex.pdfUtils1.PDFDigitalSign ::sig:: ks.load. Description: "+e.getMessage());
		}catch (IOException e){
			throw new SignException("co.com.garribex.pdfUtils1.PDFDigitalSign ::sig:: ks.load. Description: "+e.getMessage());
		}catch (UnrecoverableKeyException e){
			throw new SignException("co.com.garribex.pdfUtils1.PDFDigitalSign ::sig:: ks.getKey. Description: "+e.getMessage());
		}catch (DocumentException e){
			throw new SignException("co.com.garribex.pdfUtils1.PDFDigitalSign ::sig:: PdfStamper.createSignature. Description: "+e.getMessage());
		}
	}
	
	/**
	 * @return the password
	 */
	public char[] getPassword() {
		return password;
	}
	/**
	 * @return the pkcs12certificate
	 */
	public byte[] getPkcs12certificate() {
		return pkcs12certificate;
	}
	/**
	 * @return the signedPDF
	 */
	public byte[] getSignedPDF() {
		return signedPDF;
	}
	/**
	 * @return the signImage
	 */
	public byte[] getSignImage() {
		return signImage;
	}
	/**
	 * @return the signLocation
	 */
	public String getSignLocation() {
		return signLocation;
	}
	/**
	 * @return the signReason
	 */
	public String getSignReason() {
		return signReason;
	}
	/**
	 * @return the sourcePDF
	 */
	public byte[] getSourcePDF() {
		return sourcePDF;
	}
	/**
	 * @return the pdfDigitalSignPosition
	 */
	public PDFDigitalSignPosition getPdfDigitalSignPosition() {
		return pdfDigitalSignPosition;
	}
	/**
	 * @return the crlDownloadType
	 */
	public String getCrlDownloadType() {
		return crlDownloadType;
	}
	/**
	 * @return the tsaURL
	 */
	public String getTsaURL() {
		return tsaURL;
	}
	/**
	 * @return the tsaPolicyOID
	 */
	public String getTsaPolicyOID() {
		return tsaPolicyOID;
	}
	public void setCrlDownloadType(String crlDownloadType, String crlLocalPath) {
		this.crlLocalPath = crlLocalPath;
		this.crlDownloadType = crlDownloadType;
		
	}
	public void setPassword(char[] password) {
		this.password = password;
	}
	public void setPkcs12certificate(byte[] pkcs12certificate) {
		this.pkcs12certificate = pkcs12certificate;
	}
	public void setSignedPDF(byte[] signedPDF) {
		this.signedPDF = signedPDF;
	}
	public void setSignImage(byte[] signImage) {
		this.signImage = signImage;
	}
	public void setSignLocation(String signLocation) {
		this.signLocation = signLocation;
	}
	public void setSignReason(String signReason) {
		this.signReason = signReason;
	}
	public void setSourcePDF(byte[] sourcePDF) {
		this.sourcePDF = sourcePDF;
	}
	public void setPdfDigitalSignPosition(
			PDFDigitalSignPosition pdfDigitalSignPosition) {
		this.pdfDigitalSignPosition = pdfDigitalSignPosition;
	}
	public void setTsaURL(String tsaURL) {
		this.tsaURL = tsaURL;
	}
	public void setTsaPolicyOID(String tsaPolicyOID) {
		this.tsaPolicyOID = tsaPolicyOID;
	}
	
	public byte[] sign() throws SignException, PDFCRLException {
		return sign(false,false,false);
	}
	
	public byte[] sign(boolean cosign) throws SignException, PDFCRLException {
		return sign(cosign,false,false);
	}

	public void setKs(KeyStore ks) {
		this.ks = ks;
	}

	public KeyStore getKs() {
		return ks;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}
	

}
