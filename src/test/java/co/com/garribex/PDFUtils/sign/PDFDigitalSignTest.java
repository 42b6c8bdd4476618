/*
 * Signs PDFs made by Txt2PDF with PDFDigitalSign and checks the results both with
 * PDFDigitalSignVerify and directly with iText and BouncyCastle. The helpers build a new PDF, read
 * the sample PKCS#12 files under certificate/, and open the first signature of a signed PDF either
 * as a PdfPKCS7 or as its raw CMS in order to count the embedded CRLs. Signing with a time stamp
 * needs the TSA and CRL server at localhost:9235 to be running. verifyAllSignatures returns null
 * when nothing is reported; otherwise it maps a signature number to a message, and the tests read
 * the only signature under key 1.
 */
package co.com.garribex.PDFUtils.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import co.com.garribex.PDFUtils.converters.Txt2PDF;
import co.com.garribex.PDFUtils.exception.PDFCRLException;
import co.com.garribex.PDFUtils.exception.SignException;
import co.com.garribex.PDFUtils.utils.PDFDigitalSignUtils;
import co.com.garribex.PDFUtils.verify.PDFDigitalSignVerify;

import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfPKCS7;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.CRL;
import java.util.Collection;
import java.util.Hashtable;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Signs and verifies through the TSA/CRL stand-in of stubs/ on localhost:9235. */
public class PDFDigitalSignTest {

	static final char[] PASSWORD = "<CERTIFICATE_PASSWORD>".toCharArray();
	static final String TSA = "http://localhost:9235/tsa";
	static final String POLICY = "1.3.6.1.4.1.23267.60.1";
	/** A signer whose chain has nine certificates. */
	public static final String LONG_CHAIN = "src/test/resources/long_chain.p12";

	/**
	 * Each call builds a new PDF whose author is "Autor A"; the altered-document test relies on
	 * that text appearing in the file bytes.
	 */
	static byte[] pdf() throws Exception {
		Txt2PDF converter = new Txt2PDF("Documento de prueba".getBytes());
		converter.configMetaData("Prueba", "Firma", "", "", "Autor A");
		return converter.convert();
	}

	static byte[] p12(String name) throws Exception {
		return PDFDigitalSignUtils.getBytesFromFile("certificate/" + name);
	}

	/**
	 * Builds a signer with the reason and location, the local TSA and policy, and, as its last two
	 * arguments, the second sample PKCS#12 with the same password.
	 */
	static PDFDigitalSign signer(String p12, byte[] pdf) throws Exception {
		return new PDFDigitalSign(p12(p12), PASSWORD, pdf, null, "Prueba", "Bogota", TSA, POLICY,
				p12("123129008979342009.p12"), new String(PASSWORD));
	}

	/** The CRLs that the CMS of the only signature carries (the time-stamped signing puts them there). */
	static Collection<? extends CRL> embeddedCrls(byte[] signed) throws Exception {
		// The Contents string of the first signature dictionary holds the DER CMS. The
		// BouncyCastle provider must be registered before the "BC" lookup, and adding it again on
		// a later call leaves the registration as it was. getCRLs(null) matches every CRL.
		AcroFields fields = new PdfReader(signed).getAcroFields();
		byte[] contents = fields.getSignatureDictionary(fields.getSignatureNames().get(0))
				.getAsString(PdfName.CONTENTS).getOriginalBytes();
		Security.addProvider(new BouncyCastleProvider());
		return new CMSSignedData(contents).getCertificatesAndCRLs("Collection", "BC").getCRLs(null);
	}

	/**
	 * verifySignature parses the first signature field into a PdfPKCS7; its verify() is then
	 * called by whoever uses the result.
	 */
	public static PdfPKCS7 onlySignature(byte[] signed) throws Exception {
		AcroFields fields = new PdfReader(signed).getAcroFields();
		return fields.verifySignature(fields.getSignatureNames().get(0));
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void invisibleSignatureVerifiedFromAFile() throws Exception {
		byte[] signed = new PDFDigitalSign(p12("OK_5588.p12"), PASSWORD, pdf()).sign();
		// The signed bytes are written to a temporary file so that the path constructor of
		// PDFDigitalSignVerify is exercised, not the byte one.
		PDFDigitalSignUtils.createFileFromBytes(folder.getRoot().getPath(), "firmado.pdf", signed);
		PDFDigitalSignVerify verify = new PDFDigitalSignVerify(folder.getRoot().getPath() + "/firmado.pdf");
		assertEquals(1, verify.getCountSignatures());
		// The three-argument constructor is given no TSA, so this signature is expected to carry
		// no time stamp.
		assertFalse(verify.containsTimeStamp(0));
		assertNull(verify.verifyAllSignatures());
	}

	@Test(expected = SignException.class)
	public void missingFile() throws Exception {
		// The path constructor is expected to throw SignException for a file that does not exist,
		// before any verification is asked for.
		new PDFDigitalSignVerify(folder.getRoot().getPath() + "/no_existe.pdf");
	}

	@Test
	public void visibleTimeStampedSignature() throws Exception {
		PDFDigitalSign sign = signer("OK_5588.p12", pdf());
		// The arguments are page 1, then the rectangle from (20,20) to (280,160), then the field
		// name; the last assertion reads the right edge, 280, back from the signed file.
		sign.setPDFSignPosition(1, 20, 20, 280, 160, "Firma visible");
		// With the second flag set, the signature is expected below to carry a time stamp and one
		// embedded CRL.
		byte[] signed = sign.sign(false, true, false, "Firmado por prueba", false,
				PdfSignatureAppearance.RenderingMode.DESCRIPTION, null);
		PDFDigitalSignVerify verify = new PDFDigitalSignVerify(signed);
		assertEquals("Firma visible", verify.getSignaturename(0));
		assertTrue(verify.containsTimeStamp(0));
		assertNull(verify.verifyAllSignatures());
		assertEquals(1, embeddedCrls(signed).size()); // the remote CRL, the default
		assertEquals(280f, new PdfReader(signed).getAcroFields().getFieldPositions("Firma visible").get(0).position.getRight(), 0.1f);
	}

	/** The only signature of a PDF signed by LONG_CHAIN is intact, holds the nine certificates and a time stamp. */
	public static void assertLongChainTimeStamped(byte[] signed) throws Exception {
		PdfPKCS7 signature = onlySignature(signed);
		assertTrue(signature.verify());
		assertEquals(9, signature.getSignCertificateChain().length);
		// PdfPKCS7 gives a time stamp date only when a time stamp token is embedded in the
		// signature.
		assertTrue(signature.getTimeStampDate() != null);
	}

	/** A signer with a chain of nine certificates: the CMS, its CRL and time stamp fit the reserved space. */
	@Test
	public void longChainTimeStampedSignature() throws Exception {
		PDFDigitalSign sign = new PDFDigitalSign(PDFDigitalSignUtils.getBytesFromFile(LONG_CHAIN),
				PASSWORD, pdf(), null, "Prueba", "Bogota", TSA, POLICY, null, null);
		// The CRL is read from the local file here, so the space reserved for the signature must
		// hold the nine certificates, this CRL and the token.
		sign.setCrlDownloadType("localCRL", "crl/ac_subordinada_garribex.crl");
		assertLongChainTimeStamped(sign.sign(false, true, false));
	}

	@Test
	public void cosignWithSignedTsaRequest() throws Exception {
		byte[] first = new PDFDigitalSign(p12("OK_5588.p12"), PASSWORD, pdf()).sign();
		Thread.sleep(1100); // the dates that order the signatures have whole seconds
		// The second signer co-signs the bytes that are already signed; the first signature must
		// keep the name Signature1 at index 0, and only the new one may carry a time stamp.
		byte[] both = signer("123129008979342009.p12", first).sign(true, true, true);
		PDFDigitalSignVerify verify = new PDFDigitalSignVerify(both);
		assertEquals(2, verify.getCountSignatures());
		assertEquals("Signature1", verify.getSignaturename(0));
		assertFalse(verify.containsTimeStamp(0));
		assertTrue(verify.containsTimeStamp(1));
		// assertFalse on after allows equal dates; the pause above keeps the two dates in
		// different seconds.
		assertFalse(verify.getFirstSignDate().after(verify.getLastSignDate()));
		assertNull(verify.verifyAllSignatures());
		// Verifying by name the second signature's field must complete without throwing.
		verify.verify(verify.getSignaturename(1));
	}

	@Test
	public void preloadedKeyStoreSignsWithTheChosenAlias() throws Exception {
		// The key store is built in memory and holds both sample entries under their original
		// aliases, each protected with the same password.
		KeyStore ks = KeyStore.getInstance("pkcs12");
		ks.load(null, null);
		for (String name : new String[] {"OK_5588.p12", "123129008979342009.p12"}) {
			KeyStore one = KeyStore.getInstance("pkcs12");
			one.load(new ByteArrayInputStream(p12(name)), PASSWORD);
			String alias = one.aliases().nextElement();
			ks.setKeyEntry(alias, one.getKey(alias, PASSWORD), PASSWORD, one.getCertificateChain(alias));
		}
		// The signer starts with alias ok_5588 and is then switched with setAlias; the signing
		// certificate must belong to the second entry, so the alias set last is the one used.
		PDFDigitalSign sign = new PDFDigitalSign(ks, "ok_5588", pdf());
		sign.setAlias("123129008979342009");
		sign.setPassword(PASSWORD);
		PdfPKCS7 signature = onlySignature(sign.sign());
		assertTrue(signature.getSigningCertificate().getSubjectDN().getName().contains("123129008979342009"));
	}

	@Test
	public void localCrlIsEmbeddedAndMissingOneFails() throws Exception {
		PDFDigitalSign sign = signer("OK_5588.p12", pdf());
		// The same signer is reused, so a change of the CRL source between calls must take effect
		// on the next sign.
		sign.setCrlDownloadType("localCRL", "crl/ac_subordinada_garribex.crl");
		assertEquals(1, embeddedCrls(sign.sign(false, true, false)).size());
		sign.setCrlDownloadType("localCRL", "crl/no_existe.crl");
		try {
			sign.sign();
			fail();
		} catch (PDFCRLException e) {
			// A local CRL file that does not exist is expected to fail the signing with a
			// PDFCRLException whose message says that it is not valid.
			assertTrue(e.getMessage().contains("no es v\u00e1lido"));
		}
	}

	@Test
	public void revokedSignerAndAlteredDocumentAreReported() throws Exception {
		// The revoked signer's certificate is on the CRL, so verification must report it under key
		// 1 with "revoked" in the message; the first argument of assertTrue is the text shown if
		// it fails.
		byte[] revoked = new PDFDigitalSign(p12("revoked.p12"), PASSWORD, pdf()).sign();
		Hashtable<Integer, String> errors = new PDFDigitalSignVerify(revoked).verifyAllSignatures();
		assertTrue(errors.get(1), errors.get(1).contains("revoked"));

		byte[] altered = new PDFDigitalSign(p12("OK_5588.p12"), PASSWORD, pdf()).sign();
		// ISO-8859-1 maps each byte to one char, so indexOf gives a byte offset into the array.
		// "Autor A" has 7 characters, so at+6 is its final A; turning it into B changes bytes
		// covered by the signature, which must then be reported as altered.
		String text = new String(altered, "ISO-8859-1");
		int at = text.indexOf("Autor A");
		altered[at + 6] = 'B';
		errors = new PDFDigitalSignVerify(altered).verifyAllSignatures();
		assertTrue(errors.get(1), errors.get(1).contains("alterado"));
	}

	@Test
	public void crlsDownloadedOnceAreTheOnesVerifyUses() throws Exception {
		byte[] revoked = new PDFDigitalSign(p12("revoked.p12"), PASSWORD, pdf()).sign();
		PDFDigitalSignVerify verify = new PDFDigitalSignVerify(revoked);
		try {
			// The test expects verification to use whatever downLoadCrl loaded last: after an
			// empty chain no CRL is loaded, so the revoked signer passes.
			PDFDigitalSignVerify.downLoadCrl(new java.security.cert.Certificate[0]);
			assertNull(verify.verifyAllSignatures());
		} finally {
			// The CRLs are held in static state shared by every PDFDigitalSignVerify, so the
			// finally block reloads them from the revoked chain even if the assertion fails, and
			// later checks see that CRL again.
			PDFDigitalSignVerify.downLoadCrl(onlySignature(revoked).getSignCertificateChain());
		}
		assertTrue(PDFDigitalSignVerify.isDownloadcrl());
		assertTrue(verify.verifyAllSignatures().get(1).contains("revoked"));
	}

	@Test
	public void signCypherAndEncrypt() throws Exception {
		// The two strings are the user and owner passwords; the signed and encrypted result must
		// open only with the user password.
		byte[] signed = new PDFDigitalSign(p12("OK_5588.p12"), PASSWORD, pdf())
				.signCypher(false, false, false, false, "usuario", "dueno", true);
		try {
			// Opening without a password must end in BadPasswordException, so reaching fail()
			// means the file was not encrypted.
			new PdfReader(signed);
			fail();
		} catch (BadPasswordException e) {
			// se espera: sin clave no abre
		}
		PdfReader reader = new PdfReader(signed, "usuario".getBytes());
		assertEquals(1, reader.getAcroFields().getSignatureNames().size());

		// Only ALLOW_PRINTING is granted: masking the permissions must leave the printing bit set
		// and the copy bit cleared.
		PDFEncrypt encrypt = new PDFEncrypt(pdf(), true, "usuario", "dueno", PdfWriter.ALLOW_PRINTING);
		reader = new PdfReader(encrypt.encrypt(), "usuario".getBytes());
		assertTrue(reader.isEncrypted());
		assertEquals(PdfWriter.ALLOW_PRINTING, reader.getPermissions() & PdfWriter.ALLOW_PRINTING);
		assertEquals(0, reader.getPermissions() & PdfWriter.ALLOW_COPY);
		// seePermissions turns a permission mask into readable text, which must name Printing.
		assertTrue(encrypt.seePermissions(PdfWriter.ALLOW_PRINTING).contains("Printing"));
	}
}
