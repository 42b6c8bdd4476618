/*
 * Decodes Base64 with the MIME decoder, which skips line breaks and any other character outside
 * the Base64 alphabet.
 */
package co.com.garribex.cipherObject.utils;

import java.util.Base64;

public class Utils {

	public static byte[] base64decode(String data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
