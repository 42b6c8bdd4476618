/*
 * Runs the two-pass signing of PDFDigitalHash and PDFDigitalHashCopiCamilo. getHashes takes two
 * documents and returns their hashes joined by '%'. signHashes then plays the external signer,
 * wrapping each decoded hash in an attached SHA-1 CMS SignedData. joinPDF puts those signatures
 * back, and its results are expected in the order of the list. The same list goes to both calls.
 * The class sets the tsaRequestP12 and tsaRequestP12Password properties before its tests and
 * clears them afterwards.
 */
package co.com.garribex.PDFUtils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.com.garribex.PDFUtils.converters.Txt2PDF;
import co.com.garribex.PDFUtils.sign.PDFDigitalSignTest;
import co.com.garribex.PDFUtils.verify.PDFDigitalSignVerify;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedList;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two-pass signing; the time-stamped joins use the TSA stand-in of stubs/ on localhost:9235 and
 * sign their TSA request with the sample signer that the settings name.
 */
public class PDFDigitalHashTest {

	static final char[] PASSWORD = "<CERTIFICATE_PASSWORD>".toCharArray();
	static final String TSA = "http://localhost:9235/tsa";
	static final String SIGNER = "certificate/OK_5588.p12";

	@BeforeClass
	public static void tsaRequestSigner() {
		System.setProperty("tsaRequestP12", SIGNER);
		System.setProperty("tsaRequestP12Password", new String(PASSWORD));
	}

	@AfterClass
	public static void clearTsaRequestSigner() {
		// The properties are cleared after the class so that other test classes running in the
		// same JVM do not pick them up.
		System.clearProperty("tsaRequestP12");
		System.clearProperty("tsaRequestP12Password");
	}

	static KeyStore signerStore(String p12) throws Exception {
		KeyStore ks = KeyStore.getInstance("pkcs12");
		ks.load(new ByteArrayInputStream(PDFDigitalSignUtils.getBytesFromFile(p12)), PASSWORD);
		return ks;
	}

	static LinkedList<PDFDigitalHashDocument> documents() throws Exception {
		LinkedList<PDFDigitalHashDocument> documents = new LinkedList<PDFDigitalHashDocument>();
		for (String id : new String[] {"uno", "dos"}) {
			byte[] pdf = new Txt2PDF(("Documento " + id).getBytes()).convert();
			// The ids "uno" and "dos" are what join checks, in that order, against the documents
			// that joinPDF returns.
			documents.add(new PDFDigitalHashDocument(id, pdf, null, "Cierre", "Medellin"));
		}
		return documents;
	}

	/** The external signer: a CMS SignedData (SHA-1) of each decoded hash, the hash attached. */
	static String signHashes(String hashes, String p12) throws Exception {
		// The basic Base64 decoder used below rejects line breaks, so each hash from getHashes
		// must be plain Base64. Registering the BC provider again on later calls leaves the
		// registration as it was.
		Security.addProvider(new BouncyCastleProvider());
		KeyStore ks = signerStore(p12);
		String alias = ks.aliases().nextElement();
		String signed = "";
		for (String hash : hashes.split("%")) {
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSigner((PrivateKey) ks.getKey(alias, PASSWORD), (X509Certificate) ks.getCertificate(alias),
					CMSSignedDataGenerator.DIGEST_SHA1);
			generator.addCertificatesAndCRLs(CertStore.getInstance("Collection",
					new CollectionCertStoreParameters(Arrays.asList(ks.getCertificateChain(alias))), "BC"));
			// With true the decoded hash is encapsulated in the CMS, so the signed content travels
			// with the signature.
			byte[] cms = generator.generate(new CMSProcessableByteArray(Base64.getDecoder().decode(hash)), true, "BC").getEncoded();
			// Each CMS is followed by '%', so two hashes give "A%B%" with a trailing separator.
			signed += Base64.getEncoder().encodeToString(cms) + "%";
		}
		return signed;
	}

	/** getHashes, the external signer with the given PKCS#12 and joinPDF of one of the two classes. */
	static LinkedList<PDFDigitalSignedDocument> join(boolean copiCamilo, boolean timeStamped, String p12) throws Exception {
		LinkedList<PDFDigitalHashDocument> documents = documents();
		String hashes = copiCamilo ? PDFDigitalHashCopiCamilo.getHashes(documents) : PDFDigitalHash.getHashes(documents);
		// String.split drops trailing empty strings, so a list that ends in '%' still counts 2
		// here.
		assertEquals(2, hashes.split("%").length);
		String signed = signHashes(hashes, p12);
		LinkedList<PDFDigitalSignedDocument> joined = copiCamilo
				? PDFDigitalHashCopiCamilo.joinPDF(documents, signed, timeStamped, TSA)
				: PDFDigitalHash.joinPDF(documents, signed, timeStamped, TSA);
		assertEquals(Arrays.asList("uno", "dos"), Arrays.asList(joined.get(0).getIdDocument(), joined.get(1).getIdDocument()));
		return joined;
	}

	/** Each joined PDF verifies and carries the time it was signed. */
	static void assertJoinVerifies(boolean copiCamilo, boolean timeStamped) throws Exception {
		// One second is taken off the start time because signing dates have whole seconds: a
		// signature made at 12:00:00.700 may be dated 12:00:00, which is still after before.
		long before = System.currentTimeMillis() - 1000;
		for (PDFDigitalSignedDocument document : join(copiCamilo, timeStamped, SIGNER)) {
			PDFDigitalSignVerify verify = new PDFDigitalSignVerify(document.getDocumentSigned());
			assertEquals(1, verify.getCountSignatures());
			// A time stamp must be present exactly when one was asked for.
			assertEquals(timeStamped, verify.containsTimeStamp(0));
			assertNull(verify.verifyAllSignatures());
			assertTrue(verify.getFirstSignDate().getTime() >= before);
		}
	}

	@Test
	public void copiCamiloJoinsWhatGetHashesPrepared() throws Exception {
		assertJoinVerifies(true, false);
		assertJoinVerifies(true, true);
	}

	@Test
	public void digitalHashJoinsWhatGetHashesPrepared() throws Exception {
		assertJoinVerifies(false, false);
		assertJoinVerifies(false, true);
	}

	/** A signer with a chain of nine certificates: the CMS and its time stamp fit the reserved space. */
	@Test
	public void longChainTimeStampedJoin() throws Exception {
		// Both classes are run with the nine-certificate signer, and each signed PDF is checked
		// with the assertion from PDFDigitalSignTest.
		for (boolean copiCamilo : new boolean[] {true, false}) {
			for (PDFDigitalSignedDocument document : join(copiCamilo, true, PDFDigitalSignTest.LONG_CHAIN)) {
				PDFDigitalSignTest.assertLongChainTimeStamped(document.getDocumentSigned());
			}
		}
	}

	@Test
	public void isAGoodPdf() throws Exception {
		// A PDF from the converter must pass the check, and plain text bytes must fail it.
		assertTrue(PDFDigitalHashCopiCamilo.isAGoodPdf(new Txt2PDF("x".getBytes()).convert()));
		assertFalse(PDFDigitalHashCopiCamilo.isAGoodPdf("no es un PDF".getBytes()));
	}
}
