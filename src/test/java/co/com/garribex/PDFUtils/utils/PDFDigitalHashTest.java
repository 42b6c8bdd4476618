package co.com.garribex.PDFUtils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.com.garribex.PDFUtils.converters.Txt2PDF;
import co.com.garribex.PDFUtils.verify.PDFDigitalSignVerify;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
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
import org.junit.Test;

/** Two-pass signing; the time-stamped joins use the TSA stand-in of stubs/ on localhost:9235. */
public class PDFDigitalHashTest {

	static final char[] PASSWORD = "<CERTIFICATE_PASSWORD>".toCharArray();
	static final String TSA = "http://localhost:9235/tsa";

	static KeyStore signerStore() throws Exception {
		KeyStore ks = KeyStore.getInstance("pkcs12");
		ks.load(new ByteArrayInputStream(PDFDigitalSignUtils.getBytesFromFile("certificate/OK_5588.p12")), PASSWORD);
		return ks;
	}

	static LinkedList<PDFDigitalHashDocument> documents() throws Exception {
		LinkedList<PDFDigitalHashDocument> documents = new LinkedList<PDFDigitalHashDocument>();
		for (String id : new String[] {"uno", "dos"}) {
			byte[] pdf = new Txt2PDF(("Documento " + id).getBytes()).convert();
			documents.add(new PDFDigitalHashDocument(id, pdf, null, "Cierre", "Medellin"));
		}
		return documents;
	}

	/** The external signer: a CMS SignedData (SHA-1) of each decoded hash, the hash attached. */
	static String signHashes(String hashes) throws Exception {
		Security.addProvider(new BouncyCastleProvider());
		KeyStore ks = signerStore();
		String alias = ks.aliases().nextElement();
		String signed = "";
		for (String hash : hashes.split("%")) {
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSigner((PrivateKey) ks.getKey(alias, PASSWORD), (X509Certificate) ks.getCertificate(alias),
					CMSSignedDataGenerator.DIGEST_SHA1);
			generator.addCertificatesAndCRLs(CertStore.getInstance("Collection",
					new CollectionCertStoreParameters(Arrays.asList(ks.getCertificateChain(alias))), "BC"));
			byte[] cms = generator.generate(new CMSProcessableByteArray(Base64.getDecoder().decode(hash)), true, "BC").getEncoded();
			signed += Base64.getEncoder().encodeToString(cms) + "%";
		}
		return signed;
	}

	/** getHashes, the external signer and joinPDF of one of the two classes: each joined PDF verifies. */
	static void assertJoinVerifies(boolean copiCamilo, boolean timeStamped) throws Exception {
		LinkedList<PDFDigitalHashDocument> documents = documents();
		String hashes = copiCamilo ? PDFDigitalHashCopiCamilo.getHashes(documents) : PDFDigitalHash.getHashes(documents);
		assertEquals(2, hashes.split("%").length);
		String signed = signHashes(hashes);
		LinkedList<PDFDigitalSignedDocument> joined = copiCamilo
				? PDFDigitalHashCopiCamilo.joinPDF(documents, signed, timeStamped, TSA)
				: PDFDigitalHash.joinPDF(documents, signed, timeStamped, TSA);
		assertEquals(Arrays.asList("uno", "dos"), Arrays.asList(joined.get(0).getIdDocument(), joined.get(1).getIdDocument()));
		for (PDFDigitalSignedDocument document : joined) {
			PDFDigitalSignVerify verify = new PDFDigitalSignVerify(document.getDocumentSigned());
			assertEquals(1, verify.getCountSignatures());
			assertEquals(timeStamped, verify.containsTimeStamp(0));
			assertNull(verify.verifyAllSignatures());
		}
	}

	/**
	 * The time-stamped join signs its TSA request with D:/certificado.p12 (a relative name here) and
	 * the password in the code: the sample signer is copied there for the join.
	 */
	static void assertTimeStampedJoinVerifies(boolean copiCamilo, String password) throws Exception {
		KeyStore ks = signerStore();
		String alias = ks.aliases().nextElement();
		KeyStore copy = KeyStore.getInstance("pkcs12");
		copy.load(null, null);
		copy.setKeyEntry(alias, ks.getKey(alias, PASSWORD), password.toCharArray(), ks.getCertificateChain(alias));
		File file = new File("D:/certificado.p12");
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			copy.store(out, password.toCharArray());
			out.close();
			assertJoinVerifies(copiCamilo, true);
		} finally {
			file.delete();
			file.getParentFile().delete();
		}
	}

	@Test
	public void copiCamiloJoinsWhatGetHashesPrepared() throws Exception {
		assertJoinVerifies(true, false);
		assertTimeStampedJoinVerifies(true, "<P12_PASSWORD>");
	}

	@Test
	public void digitalHashJoinsWhatGetHashesPrepared() throws Exception {
		assertJoinVerifies(false, false);
		assertTimeStampedJoinVerifies(false, "<p12-password>");
	}

	@Test
	public void isAGoodPdf() throws Exception {
		assertTrue(PDFDigitalHashCopiCamilo.isAGoodPdf(new Txt2PDF("x".getBytes()).convert()));
		assertFalse(PDFDigitalHashCopiCamilo.isAGoodPdf("no es un PDF".getBytes()));
	}
}
