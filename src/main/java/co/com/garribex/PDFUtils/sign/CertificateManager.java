/*
 * Each of the three methods parses a PKCS#12 keystore from a byte array with the given password,
 * takes the first alias it lists, and returns the X.509 certificate, its public key or the private
 * key stored there. The methods share no state and can be called in any order. Each call asks to
 * install the BouncyCastle provider, which has no effect once it is present, and then reloads the
 * keystore from scratch. Checked failures come back as SignException whose text starts with the
 * class and usually the caught message, but the caught exception is not attached as cause.
 */
package co.com.garribex.PDFUtils.sign;

import co.com.garribex.PDFUtils.exception.SignException;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CertificateManager {
	
	/**
	 * Returns the certificate stored under the first alias; the cast assumes an X.509 entry, and
	 * null is returned when that alias holds no certificate.
	 */
	public X509Certificate getCertificate(byte[] binaryPkcs12, String pkcs12password) throws SignException {
		//certificado PKCS12
		InputStream is = null;
		KeyStore ks = null;
		String alias = "";
		X509Certificate cert = null;
		
		//si en dado caso no esta el provedor se instancia el BouncyCastleProvider	
		Security.addProvider(new BouncyCastleProvider());
		
		try{
			is = new ByteArrayInputStream(binaryPkcs12);
			// The keystore type "pkcs12" is looked up among the installed providers, and the
			// password given to load both unlocks the store and is used to check its integrity.
			ks = KeyStore.getInstance("pkcs12");
			ks.load(is, pkcs12password.toCharArray());
			is.close();
			
			// Only the first alias is used, so a store with several entries yields whichever one
			// the provider lists first; an empty store makes nextElement throw
			// NoSuchElementException, which none of the catch blocks handle.
			alias = ks.aliases().nextElement();
			cert = (X509Certificate)ks.getCertificate(alias);
			
		}catch(FileNotFoundException e){
			// The message begins with getClass(), for example "class
			// co.com.garribex.PDFUtils.sign.CertificateManager: archivo ...", because
			// Class.toString prefixes the name with "class ".
			throw new SignException(this.getClass() + ": archivo correspondiente al certificado digital no encontrqado");
		}catch (KeyStoreException e) {
			throw new SignException(this.getClass() + ": No es posible inicializar el almacen de llaves de java");
		}catch (NoSuchAlgorithmException e) {
			throw new SignException(this.getClass() + ": Se ha presentado un error en la instanciacion del certificado X509 " + e.getMessage());
		}catch (CertificateException e) {
			throw new SignException(this.getClass() + ": Se ha presentado un error al momento de generar el certificado X509 " + e.getMessage());
		}catch (IOException e) {
			throw new SignException(this.getClass() + ": Se ha presentado un error en la lectura del certificado X509 " + e.getMessage());
		}
		return cert;
	}
	
	/**
	 * Loads the store the same way as getCertificate and returns the public key of the certificate
	 * under the first alias; that alias must be a key entry, since its chain is read and walked
	 * before the key is taken.
	 */
	public PublicKey getPublicKey(byte[] binaryPkcs12, String pkcs12password) throws SignException {
		//certificado PKCS12
		PublicKey pub = null;
		InputStream is = null;
		KeyStore ks = null;
		String alias = "";
		Certificate[] certChain = null;
		ArrayList<Certificate> certList = new ArrayList<Certificate>();
		
		//si en dado caso no esta el provedor se instancia el BouncyCastleProvider	
		Security.addProvider(new BouncyCastleProvider());
		
		try{
			is = new ByteArrayInputStream(binaryPkcs12);
			ks = KeyStore.getInstance("pkcs12");
			ks.load(is, pkcs12password.toCharArray());
			is.close();
			
			alias = ks.aliases().nextElement();
			certChain = ks.getCertificateChain(alias);
			
			for(int i=0; i < certChain.length; i++){
				certList.add(certChain[i]);
			}
	
			// The key is read from the entry's own certificate, not from the chain copied above.
			pub = ks.getCertificate(alias).getPublicKey();
		}catch(FileNotFoundException e){
			throw new SignException(this.getClass() + ": archivo correspondiente al certificado digital no encontrqado");
		}catch (KeyStoreException e) {
			throw new SignException(this.getClass() + ": No es posible inicializar el almacen de llaves de java");
		}catch (NoSuchAlgorithmException e) {
			throw new SignException(this.getClass() + ": Se ha presentado un error en la instanciacion de la llave publica del certificado X509 " + e.getMessage());
		}catch (CertificateException e) {
			throw new SignException(this.getClass() + ": Se ha presentado un error al momento de generar la llave publica del el certificado X509 " + e.getMessage());
		}catch (IOException e) {
			throw new SignException(this.getClass() + ": Se ha presentado un error en la lectura del certificado X509 " + e.getMessage());
		}
		return pub;
	}
	
	/**
	 * Returns the private key under the first alias, recovered with the same password that opened
	 * the store, so a file whose key password differs from its store password ends in
	 * UnrecoverableKeyException.
	 */
	public PrivateKey getPrivateKey(byte[] binaryPkcs12, String pkcs12password) throws SignException {
		//certificado PKCS12
		PrivateKey priv = null;
		InputStream is = null;
		KeyStore ks = null;
		String alias = "";
		Certificate[] certChain = null;
		ArrayList<Certificate> certList = new ArrayList<Certificate>();
		X509Certificate caCert;
		
		//si en dado caso no esta el provedor se instancia el BouncyCastleProvider	
		Security.addProvider(new BouncyCastleProvider());
		
		
		try{		
			is = new ByteArrayInputStream(binaryPkcs12);
			ks = KeyStore.getInstance("pkcs12");
			ks.load(is, pkcs12password.toCharArray());
			is.close();
			
			alias = ks.aliases().nextElement();
			caCert = (X509Certificate)ks.getCertificate(alias);
			// This SignException is thrown inside the try but matches none of the catch blocks, so
			// it reaches the caller as is, without the class prefix.
			if(caCert == null){
				throw new SignException("No se encuentra el archivo p12");
			}
			
			certChain = ks.getCertificateChain(alias);
			
			for(int i=0; i < certChain.length; i++){
				certList.add(certChain[i]);
			}

			// The cast presumes the entry holds a PrivateKey; the password is converted to a char
			// array again for this lookup.
			priv = (PrivateKey)ks.getKey(alias,pkcs12password.toCharArray());
		}catch(FileNotFoundException e){
			throw new SignException(this.getClass() + ": archivo correspondiente al certificado digital no encontrqado");
		}catch (KeyStoreException e) {
			throw new SignException(this.getClass() + ": No es posible inicializar el almacen de llaves de java");
		}catch (NoSuchAlgorithmException e) {
			throw new SignException(this.getClass() + ": Se ha presentado un error en la instanciacion del certificado X509 para conseguir la llave privada" + e.getMessage());
		}catch (CertificateException e) {
			throw new SignException(this.getClass() + ": Se ha presentado un error al momento de generar el certificado X509 en la lectura de la llave privada " + e.getMessage());
		}catch (IOException e) {
			throw new SignException(this.getClass() + ": Se ha presentado un error en la lectura del certificado X509 en la lectura de la lalve privada" + e.getMessage());
		}catch(UnrecoverableKeyException e) {
			// Unlike most of the other handlers, this message leaves out the caught exception's
			// text.
			throw new SignException(this.getClass() + ": No es posible recuperar la llave privada del certificado P12");
		}
		
		return priv;
	}

}
