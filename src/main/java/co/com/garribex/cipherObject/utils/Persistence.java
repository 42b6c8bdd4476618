package co.com.garribex.cipherObject.utils;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Construye las llaves secretas del algoritmo indicado a partir de sus bytes.
 */
public class Persistence {

	private String algorithm;

	public Persistence(String algorithm) {
		this.algorithm = algorithm;
	}

	public SecretKey buildKey(byte[] keyBytes) {
		return new SecretKeySpec(keyBytes, algorithm);
	}
}
