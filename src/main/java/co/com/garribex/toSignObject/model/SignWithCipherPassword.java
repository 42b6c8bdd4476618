/*
 * Signs like Sign, but receives the PKCS#12 password as Base64 text encrypted with DESede. Each
 * constructor passes its arguments to the matching Sign constructor and stores the caller's key.
 * It then decrypts the password and replaces the stored one through setPkcs12password before
 * signData can read it. A decryption failure is rethrown as ToSignObjectException with code 12, so
 * no instance is returned.
 */
package co.com.garribex.toSignObject.model;

import co.com.garribex.cipherObject.exception.CipherObjectException;
import co.com.garribex.cipherObject.model.CipherObject;
import co.com.garribex.cipherObject.utils.Utils;
import co.com.garribex.toSignObject.exception.ToSignObjectException;

import javax.crypto.SecretKey;

public class SignWithCipherPassword extends Sign
{
	/**
	 * Assigned right after super because decryptPassword reads this field.
	 */
	private SecretKey userSecretKey;
	private String pkcs12DecryptedPassword;
	
	private final static int CipherObjectExceptionConstant = 12;
	
	/**
	 * Sign briefly holds the encrypted password; decryptPassword overwrites it before the
	 * constructor returns.
	 */
	public SignWithCipherPassword(String pkcs12path, String pkcs12password, String file2signPath, String file2signName, String signedFilePath, String signedFileName, SecretKey userSecretKey, boolean attached) throws ToSignObjectException
	{
		super(pkcs12path, pkcs12password, file2signPath, file2signName, signedFilePath, signedFileName, attached);
		this.userSecretKey = userSecretKey;
		decryptPassword(pkcs12password);
	}
	
	public SignWithCipherPassword(String pkcs12path, String pkcs12password, String file2signPath, String file2signName, SecretKey userSecretKey, boolean attached) throws ToSignObjectException
	{
		super(pkcs12path, pkcs12password, file2signPath, file2signName, attached);
		this.userSecretKey = userSecretKey;
		decryptPassword(pkcs12password);
	}
	
	public SignWithCipherPassword(String pkcs12path, String pkcs12password, byte[] data2sign, SecretKey userSecretKey, boolean attached) throws ToSignObjectException
	{
		super(pkcs12path, pkcs12password, data2sign, attached);
		this.userSecretKey = userSecretKey;
		decryptPassword(pkcs12password);
	}
	
	public SignWithCipherPassword(String pkcs12path, String pkcs12password, String data2signString, SecretKey userSecretKey, boolean attached) throws ToSignObjectException
	{
		super(pkcs12path, pkcs12password, data2signString, attached);
		this.userSecretKey = userSecretKey;
		decryptPassword(pkcs12password);
	}
	
	/**
	 * Decrypts the constructor argument, not the field, and pushes the plain text into Sign with
	 * setPkcs12password.
	 */
	private void decryptPassword(String pkcs12password) throws ToSignObjectException
	{
		try 
		{
			CipherObject cipherObject = new CipherObject("DESede");
			byte[] cipheredMessage2process = Utils.base64decode(pkcs12password);
			byte[] decryptedMessage = cipherObject.decrypt(this.userSecretKey, cipheredMessage2process);
			// The decrypted bytes become text in the platform default charset.
			this.pkcs12DecryptedPassword = new String(decryptedMessage);
			super.setPkcs12password(this.pkcs12DecryptedPassword);
		} 
		catch (CipherObjectException e) 
		{throw new ToSignObjectException(e.getMessage(), e, CipherObjectExceptionConstant);}
	}
	
	/**
	 * Only stores the key; the password was already decrypted in the constructor, so a new key
	 * does not re-decrypt it.
	 */
	public void setUserSecretKey(SecretKey userSecretKey) {
		this.userSecretKey = userSecretKey;
	}
}
