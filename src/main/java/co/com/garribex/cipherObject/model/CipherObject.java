/*
 * Decrypts a byte array with a secret key: each decrypt call gets a new Cipher for the algorithm
 * given to the constructor, sets it to decrypt mode and runs doFinal over the whole message. Any
 * GeneralSecurityException is rethrown as a CipherObjectException that carries its message and the
 * original exception as cause.
 */
package co.com.garribex.cipherObject.model;

import co.com.garribex.cipherObject.exception.CipherObjectException;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Descifra mensajes con una llave secreta del algoritmo indicado (por ejemplo DESede).
 */
public class CipherObject {

	private String algorithm;

	public CipherObject(String algorithm) {
		this.algorithm = algorithm;
	}

	public byte[] decrypt(SecretKey key, byte[] cipheredMessage) throws CipherObjectException {
		try {
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return cipher.doFinal(cipheredMessage);
		} catch (GeneralSecurityException e) {
			throw new CipherObjectException("co.com.garribex.cipherObject.model.CipherObject ::decrypt:: Description: " + e.getMessage(), e);
		}
	}
}
