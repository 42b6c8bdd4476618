/*
 * Checks that CertificateManager reads the certificate, public key and private key of the same
 * PKCS#12 entry, and that a wrong password gives a SignException.
 */
package co.com.garribex.PDFUtils.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.com.garribex.PDFUtils.exception.SignException;
import co.com.garribex.PDFUtils.utils.PDFDigitalSignUtils;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;

import org.junit.Test;

public class CertificateManagerTest {

	static final String PASSWORD = "<CERTIFICATE_PASSWORD>";

	@Test
	public void certificateAndKeysOfOneEntryMatch() throws Exception {
		byte[] p12 = PDFDigitalSignUtils.getBytesFromFile("certificate/OK_5588.p12");
		CertificateManager cm = new CertificateManager();
		X509Certificate cert = cm.getCertificate(p12, PASSWORD);
		PublicKey pub = cm.getPublicKey(p12, PASSWORD);
		PrivateKey priv = cm.getPrivateKey(p12, PASSWORD);
		assertTrue(cert.getSubjectDN().getName().contains("Firmante Ejemplo 5588"));
		// The separately returned public key must equal the one inside the returned certificate.
		assertEquals(cert.getPublicKey(), pub);
		// Signing with the private key and verifying with the public key shows that the two keys
		// form one pair, which an equality check cannot show for a private key.
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(priv);
		signature.update("datos".getBytes());
		byte[] signed = signature.sign();
		signature.initVerify(pub);
		signature.update("datos".getBytes());
		assertTrue(signature.verify(signed));
	}

	@Test(expected = SignException.class)
	public void wrongPassword() throws Exception {
		new CertificateManager().getPrivateKey(PDFDigitalSignUtils.getBytesFromFile("certificate/OK_5588.p12"), "otra");
	}
}
