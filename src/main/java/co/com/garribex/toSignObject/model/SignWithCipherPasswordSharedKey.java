/*
 * Signs like Sign, but the PKCS#12 password arrives Base64-encoded and wrapped in two DESede
 * layers. The outer layer is under a key built from a constant in this class, the inner layer
 * under the caller's key. Each constructor calls the matching Sign constructor and stores the
 * caller's key. It then strips both layers and hands the plain password to Sign through
 * setPkcs12password before signData can run. Failures become ToSignObjectException with code 12.
 */
package co.com.garribex.toSignObject.model;

import co.com.garribex.cipherObject.exception.CipherObjectException;
import co.com.garribex.cipherObject.model.CipherObject;
import co.com.garribex.cipherObject.utils.Persistence;
import co.com.garribex.cipherObject.utils.Utils;
import co.com.garribex.toSignObject.exception.ToSignObjectException;

import javax.crypto.SecretKey;

public class SignWithCipherPasswordSharedKey extends Sign
{
	/**
	 * Removes the inner layer and must be set before decryptPassword runs, which is why each
	 * constructor assigns it right after super.
	 */
	private SecretKey userSecretKey;
	private String pkcs12DecryptedPassword;
	
	private final static int CipherObjectExceptionConstant = 12;
	
	public SignWithCipherPasswordSharedKey(String pkcs12path, String pkcs12password, String file2signPath, String file2signName, String signedFilePath, String signedFileName, SecretKey userSecretKey, boolean attached) throws ToSignObjectException
	{
		super(pkcs12path, pkcs12password, file2signPath, file2signName, signedFilePath, signedFileName, attached);
		this.userSecretKey = userSecretKey;
		decryptPassword(pkcs12password);
	}
	
	public SignWithCipherPasswordSharedKey(String pkcs12path, String pkcs12password, String file2signPath, String file2signName, SecretKey userSecretKey, boolean attached) throws ToSignObjectException
	{
		super(pkcs12path, pkcs12password, file2signPath, file2signName, attached);
		this.userSecretKey = userSecretKey;
		decryptPassword(pkcs12password);
	}
	
	public SignWithCipherPasswordSharedKey(String pkcs12path, String pkcs12password, byte[] data2sign, SecretKey userSecretKey, boolean attached) throws ToSignObjectException
	{
		super(pkcs12path, pkcs12password, data2sign, attached);
		this.userSecretKey = userSecretKey;
		decryptPassword(pkcs12password);
	}
	
	public SignWithCipherPasswordSharedKey(String pkcs12path, String pkcs12password, String data2signString, SecretKey userSecretKey, boolean attached) throws ToSignObjectException
	{
		super(pkcs12path, pkcs12password, data2signString, attached);
		this.userSecretKey = userSecretKey;
		decryptPassword(pkcs12password);
	}
	
	/**
	 * The layers are removed in a fixed order, embedded key first and caller key second; swapping
	 * them would not recover the password.
	 */
	private void decryptPassword(String pkcs12password) throws ToSignObjectException
	{
		try 
		{
			//Building shared key, then removing both encryption layers
			Persistence persistence = new Persistence("DESede");
			CipherObject cipherObject = new CipherObject("DESede");
			// The constant is Base64-decoded and passed to Persistence.buildKey to form the
			// outer-layer key, which is identical for every instance.
			byte[] sharedDecryptionBytes = Utils.base64decode("B9RL4T6wA48ITMIDHmyWaf1XR7bNhRsr");
			SecretKey secretKey = persistence.buildKey(sharedDecryptionBytes);
			
			byte[] cipheredMessage2process = Utils.base64decode(pkcs12password);
			// The outer layer comes off first, and its output is the input of the second decrypt.
			byte[] decrypt1 = cipherObject.decrypt(secretKey, cipheredMessage2process);
			byte[] decryptedMessage = cipherObject.decrypt(this.userSecretKey, decrypt1);
			
			// The fully decrypted bytes become text in the platform default charset.
			this.pkcs12DecryptedPassword = new String(decryptedMessage);
			super.setPkcs12password(this.pkcs12DecryptedPassword);
		} 
		catch (CipherObjectException e) 
		{throw new ToSignObjectException(e.getMessage(), e, CipherObjectExceptionConstant);}
	}
	
	/**
	 * Only stores the key; decryption already ran in the constructor, so the password is not
	 * re-derived.
	 */
	public void setUserSecretKey(SecretKey userSecretKey) {
		this.userSecretKey = userSecretKey;
	}
}
