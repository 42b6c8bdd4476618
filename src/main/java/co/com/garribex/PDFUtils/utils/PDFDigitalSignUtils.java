package co.com.garribex.PDFUtils.utils;

import co.com.garribex.PDFUtils.exception.SignException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Clase con funciones comunes a las otras clases del paquete
 * co.com.garribex.PDFUtils.utils
 * 
 * 
 */
public class PDFDigitalSignUtils {

	/**
	 * Lee la totalidad de un archivo y retorna su contenido en bytes
	 * 
	 * @param path
	 *            path
	 * @throws SignException
	 * @return byte[]
	 */
	public static byte[] getBytesFromFile(String path) throws SignException {
		// new file object
		File file2process = new File(path);
		try (InputStream is = new FileInputStream(file2process)) {
			// Get the size of the file
			long length = file2process.length();
			// Array indexes are ints, so a file over Integer.MAX_VALUE bytes cannot be held in one
			// array.
			if (length > Integer.MAX_VALUE) {
				throw new SignException(
						"co.com.garribex.pdfUtils1.utils.PDFDigitalSignUtils ::getBytesFromFile:: File too long. ");
			}
			// Create the byte array to hold the data
			byte[] bytes = new byte[(int) length];
			// Read in the bytes
			int offset = 0;
			int numRead = 0;
			// read may return fewer bytes than asked for. The loop continues until the array is
			// full or read returns -1 at end of file.
			while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
				offset += numRead;
			}
			// End of file came early, for example when the file shrank after length() was taken.
			if (offset < bytes.length) {
				throw new SignException(
						"co.com.garribex.pdfUtils1.utils.PDFDigitalSignUtils ::getBytesFromFile:: Could not completely read file "
								+ path);
			}
			// The try closes the input stream, also when an exception leaves it
			return bytes;
		} catch (FileNotFoundException e) {
			throw new SignException(
					"co.com.garribex.pdfUtils1.utils.PDFDigitalSignUtils ::getBytesFromFile:: new File. Description: "
							+ e.getMessage());
		} catch (IOException e) {
			throw new SignException(
					"co.com.garribex.pdfUtils1.utils.PDFDigitalSignUtils ::getBytesFromFile:: Description: "
							+ e.getMessage());
		}

	}

	/**
	 * Joins with '/', so ("out", "a.pdf") writes out/a.pdf.
	 */
	public static void createFileFromBytes(String path, String fileName, byte[] bytesFile) throws SignException {
		createFileFromBytes(path + "/" + fileName, bytesFile);
	}

	/**
	 * Overwrites an existing file. A missing parent directory raises FileNotFoundException, which
	 * is reported as a SignException.
	 */
	public static void createFileFromBytes(String path, byte[] contents) throws SignException {
		try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
			fileOutputStream.write(contents);
		} catch (FileNotFoundException e) {
			throw new SignException(
					"co.com.garribex.pdfUtils1.utils.PDFDigitalSignUtils ::createFileFromBytes:: Description: "
							+ e.getMessage());
		} catch (IOException e) {
			throw new SignException(
					"co.com.garribex.pdfUtils1.utils.PDFDigitalSignUtils ::createFileFromBytes:: Description: "
							+ e.getMessage());
		}
	}

}
