/*
 * Builds a CMS SignedData structure over a byte payload with SHA-256 through the Bouncy Castle
 * provider, using the first entry of a PKCS#12 keystore as signer. The constructor picks the
 * payload source: a file named by path plus name, a byte array, or a string's default-charset
 * bytes. signData calls loadData2sign, which overwrites data2sign only when both file fields are
 * set, so a file source wins over a set array. The encoded result is kept in signByteArray and
 * returned. It is also written to disk by saveSignedFile when both output fields are set. Checked
 * failures come back as ToSignObjectException carrying one of the numeric codes below.
 */
package co.com.garribex.toSignObject.model;

import co.com.garribex.toSignObject.exception.ToSignObjectException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEREncodableVector;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Sign
{
	private String pkcs12path;
	private String pkcs12password;
	private String file2signPath;
	private String file2signName;
	private String signedFilePath;
	private String signedFileName;
	/**
	 * Stays null until signData succeeds, then holds the DER-encoded SignedData.
	 */
	private byte[] signByteArray;
	private byte[] data2sign;
	/**
	 * Passed as the encapsulate flag of generate: true embeds the payload in the output, false
	 * yields a detached signature.
	 */
	private boolean attached;
	
	/**
	 * Sent as the third argument of ToSignObjectException so callers can tell failure kinds apart;
	 * 99 is the catch-all, and subclasses use 12 for decryption failures.
	 */
	private final static int FileNotFoundExceptionConstant = 1;
	private final static int KeyStoreExceptionConstant = 2;
	private final static int NoSuchAlgorithmExceptionConstant = 3;
	private final static int CertificateExceptionConstant = 4;
	private final static int IOExceptionConstant = 5;
	private final static int NoSuchProviderExceptionConstant = 6;
	private final static int InvalidAlgorithmParameterExceptionConstant = 7;
	private final static int UnrecoverableKeyExceptionConstant = 8;
	private final static int CertStoreExceptionConstant = 9;
	private final static int CMSExceptionConstant = 10;
	private final static int NullPointerExceptionConstant = 11;
	private final static int ExceptionConstant = 99;
	
	/**
	 * Input and output paths are joined by plain concatenation, so directory strings must end with
	 * a separator, e.g. "/tmp/" + "a.txt" gives "/tmp/a.txt".
	 */
	public Sign(String pkcs12path, String pkcs12password, String file2signPath, String file2signName, String signedFilePath, String signedFileName, boolean attached)
	{
		this.pkcs12path = pkcs12path;
		this.pkcs12password = pkcs12password;
		this.file2signPath = file2signPath;
		this.file2signName = file2signName;
		this.signedFilePath = signedFilePath;
		this.signedFileName = signedFileName;
		this.signByteArray = null;
		this.data2sign = null;
		this.attached = attached;
	}
	
	/**
	 * With no output fields, saveSignedFile writes nothing and the signature is only returned.
	 */
	public Sign(String pkcs12path, String pkcs12password, String file2signPath, String file2signName, boolean attached)
	{
		this.pkcs12path = pkcs12path;
		this.pkcs12password = pkcs12password;
		this.file2signPath = file2signPath;
		this.file2signName = file2signName;
		this.signedFilePath = null;
		this.signedFileName = null;
		this.signByteArray = null;
		this.data2sign = null;
		this.attached = attached;
	}
	
	/**
	 * No file name is set here, so the signature carries no file-name attribute.
	 */
	public Sign(String pkcs12path, String pkcs12password, byte[] data2sign, boolean attached)
	{
		this.pkcs12path = pkcs12path;
		this.pkcs12password = pkcs12password;
		this.file2signPath = null;
		this.file2signName = null;
		this.signedFilePath = null;
		this.signedFileName = null;
		this.signByteArray = null;
		this.data2sign = data2sign;
		this.attached = attached;
	}
	
	/**
	 * The string is encoded with the platform default charset; a null string throws
	 * NullPointerException here, outside the ToSignObjectException wrapping.
	 */
	public Sign(String pkcs12path, String pkcs12password, String data2signString, boolean attached)
	{
		this.pkcs12path = pkcs12path;
		this.pkcs12password = pkcs12password;
		this.file2signPath = null;
		this.file2signName = null;
		this.signedFilePath = null;
		this.signedFileName = null;
		this.signByteArray = null;
		this.data2sign = data2signString.getBytes();
		this.attached = attached;
	}

	/**
	 * Loads the keystore, collects the chain, loads the payload, builds the attribute table,
	 * signs, stores and saves, in that order.
	 */
	public byte[] signData() throws ToSignObjectException
	{
		PrivateKey priv = null;
		Certificate[] certChain = null;
		ArrayList<Certificate> certList = new ArrayList<Certificate>();
		CertStore certs = null;
		
		// addProvider returns -1 and changes nothing when a provider named "BC" is already
		// installed, so calling it on every signData is harmless; the "BC" lookups below need it.
		try
		{
			//Adding provider BC
			Security.addProvider(new BouncyCastleProvider());
			
			File file = new File(this.pkcs12path);
			FileInputStream fis = new FileInputStream(file);
		    // KeyStore.load reports a wrong password as an IOException, which maps to code 5.
		    KeyStore ks = KeyStore.getInstance("pkcs12");
		    ks.load(fis, this.pkcs12password.toCharArray());
		    
		    fis.close();
		    
		    // Only the first alias is used; an empty store makes nextElement throw
		    // NoSuchElementException, which falls to the generic catch with code 99.
		    String alias = ks.aliases().nextElement();
		    
		    // Returns null for an entry without a chain, such as a certificate-only entry, and the
		    // loop then throws NullPointerException, code 11.
		    certChain = ks.getCertificateChain(alias);
		    
		    // The whole chain goes into the CertStore so it is embedded in the signature, not just
		    // the signer's certificate.
		    for(int i=0; i<certChain.length; i++)
		    	certList.add(certChain[i]);
		    
		    //Loading or building data2sign array
		    loadData2sign();
		    
		    certs = CertStore.getInstance("Collection", new CollectionCertStoreParameters(certList), "BC");
		    // The same password that opened the store recovers the key; an entry holding a
		    // non-private key fails the cast and lands in the generic catch.
		    priv = (PrivateKey)ks.getKey(alias, this.pkcs12password.toCharArray());
		    Certificate storeCert = ks.getCertificate(alias);
		    
		    //File original FileName
		    CMSAttributeTableGenerator signedGen;
		    // Set for both file constructors or after setFile2signName; the byte and string
		    // constructors get only the default signed attributes.
		    if(this.file2signName != null)
		    {
		    	ASN1EncodableVector attributes = new ASN1EncodableVector();
		    	DERObjectIdentifier originalFileNameOID = new DERObjectIdentifier("1.3.6.1.4.1.311.88.2.1");
		    	// The name is encoded to UTF-8, decoded back and re-encoded as UTF-16LE with no
		    	// byte-order mark, e.g. "a.txt" becomes 10 bytes inside the octet string.
		    	ASN1Set set = new DERSet(new DEROctetString(convert(this.file2signName.getBytes("UTF8"), "UTF8", "UTF-16LE")));
		    	Attribute fileNameAttribute = new Attribute(originalFileNameOID, set);
		    	attributes.add(fileNameAttribute);
		    	AttributeTable table = new AttributeTable(attributes);
		    	
		    	// The default generator adds content type, signing time and message digest to this
		    	// table when they are absent.
		    	signedGen = new DefaultSignedAttributeTableGenerator(table);
		    }
		    else
		    	signedGen = new DefaultSignedAttributeTableGenerator(); 
		    
		    CMSSignedDataGenerator signGen = new CMSSignedDataGenerator();
		    // The null unsigned-attribute generator means the signer carries no unsigned
		    // attributes.
		    signGen.addSigner(priv, (X509Certificate) storeCert, CMSSignedDataGenerator.DIGEST_SHA256, signedGen, null);
		    signGen.addCertificatesAndCRLs(certs);
		    CMSProcessable content = new CMSProcessableByteArray(this.data2sign);
		    CMSSignedData signedData = signGen.generate(content, this.attached, "BC");
		    // Must be stored before saveSignedFile, which writes this field rather than a
		    // parameter.
		    this.signByteArray = signedData.getEncoded();
		    
		    //Saving signed file
		    saveSignedFile();
		}
		catch (FileNotFoundException e) 
		{throw new ToSignObjectException(e.getMessage(), e, FileNotFoundExceptionConstant);} 
		catch (KeyStoreException e) 
		{throw new ToSignObjectException(e.getMessage(), e, KeyStoreExceptionConstant);} 
		catch (NoSuchAlgorithmException e) 
		{throw new ToSignObjectException(e.getMessage(), e, NoSuchAlgorithmExceptionConstant);} 
		catch (CertificateException e) 
		{throw new ToSignObjectException(e.getMessage(), e, CertificateExceptionConstant);} 
		catch (IOException e) 
		{throw new ToSignObjectException(e.getMessage(), e, IOExceptionConstant);} 
		catch (NoSuchProviderException e) 
		{throw new ToSignObjectException(e.getMessage(), e, NoSuchProviderExceptionConstant);} 
		catch (InvalidAlgorithmParameterException e) 
		{throw new ToSignObjectException(e.getMessage(), e, InvalidAlgorithmParameterExceptionConstant);} 
		catch (UnrecoverableKeyException e) 
		{throw new ToSignObjectException(e.getMessage(), e, UnrecoverableKeyExceptionConstant);} 
		catch (CertStoreException e) 
		{throw new ToSignObjectException(e.getMessage(), e, CertStoreExceptionConstant);} 
		catch (CMSException e) 
		{throw new ToSignObjectException(e.getMessage(), e, CMSExceptionConstant);} 
		catch (NullPointerException e) 
		{throw new ToSignObjectException(e.getMessage(), e, NullPointerExceptionConstant);}
		catch(Exception e)
		{throw new ToSignObjectException(e.getMessage(), e, ExceptionConstant);}
		
		// The same array getSignByteArray returns, not a copy.
		return signByteArray;
	}
	
	/**
	 * Decodes the bytes as text in the source charset, then re-encodes that text in the target
	 * charset.
	 */
	private byte[] convert(byte[] data, String srcEncoding, String targetEncoding) throws UnsupportedEncodingException
	{
		String text = new String(data, srcEncoding);
		byte[] result = text.getBytes(targetEncoding);
		return result;
	}
	
	/**
	 * Writes only when both output fields are set, replacing any existing file at the concatenated
	 * path.
	 */
	private void saveSignedFile() throws IOException
	{
		if((this.signedFilePath != null) && (this.signedFileName != null))
		{
			File archivo = new File(this.signedFilePath+this.signedFileName);
			FileOutputStream writer = new FileOutputStream(archivo);
			writer.write(this.signByteArray);
			writer.close();
		}
	}
	
	/**
	 * Leaves data2sign as the constructor or setter left it unless both file fields are set; then
	 * it is sized from the file length cast to int and filled from the file.
	 */
	private void loadData2sign() throws IOException
	{
		if((this.file2signPath != null) && (this.file2signName != null))
		{
			File archivo = new File(this.file2signPath+this.file2signName);
			FileInputStream reader = new FileInputStream(archivo);
			this.data2sign = new byte[(int) archivo.length()];
			reader.read(this.data2sign,0,(int) archivo.length());
			reader.close();
		}
	}

	public String getFile2signName() {
		return file2signName;
	}

	public String getFile2signPath() {
		return file2signPath;
	}

	public String getPkcs12path() {
		return pkcs12path;
	}

	public String getSignedFileName() {
		return signedFileName;
	}

	public String getSignedFilePath() {
		return signedFilePath;
	}

	/**
	 * Returns the internal array, which is null before the first successful signData.
	 */
	public byte[] getSignByteArray() {
		return signByteArray;
	}
	
	public byte[] getData2sign() {
		return data2sign;
	}

	public void setFile2signName(String file2signName) {
		this.file2signName = file2signName;
	}

	public void setFile2signPath(String file2signPath) {
		this.file2signPath = file2signPath;
	}

	/**
	 * The password is read only when signData runs, which lets subclasses replace it after
	 * construction.
	 */
	public void setPkcs12password(String pkcs12password) {
		this.pkcs12password = pkcs12password;
	}

	public void setPkcs12path(String pkcs12path) {
		this.pkcs12path = pkcs12path;
	}

	public void setSignedFileName(String signedFileName) {
		this.signedFileName = signedFileName;
	}

	public void setSignedFilePath(String signedFilePath) {
		this.signedFilePath = signedFilePath;
	}

	public void setSignByteArray(byte[] signByteArray) {
		this.signByteArray = signByteArray;
	}
	
	/**
	 * Overwritten by loadData2sign if both file fields are set when signData runs.
	 */
	public void setData2sign(byte[] data2sign) {
		this.data2sign = data2sign;
	}
}
