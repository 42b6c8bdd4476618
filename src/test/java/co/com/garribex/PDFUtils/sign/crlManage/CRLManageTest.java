/*
 * Loads the CRL for the sample signer's chain once from a local file and once from the server at
 * localhost:9235, and expects the same single CRL, with one revoked entry, both ways. A missing
 * local file must give a PDFCRLException.
 */
package co.com.garribex.PDFUtils.sign.crlManage;

import static org.junit.Assert.assertEquals;

import co.com.garribex.PDFUtils.exception.PDFCRLException;
import co.com.garribex.PDFUtils.utils.PDFDigitalSignUtils;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;

import org.junit.Test;

/** The remote case downloads from the stand-in of stubs/ on localhost:9235. */
public class CRLManageTest {

	/**
	 * Returns the certificate chain of the first alias in the sample PKCS#12; CRLManage works from
	 * these certificates.
	 */
	static Certificate[] chain() throws Exception {
		KeyStore ks = KeyStore.getInstance("pkcs12");
		ks.load(new ByteArrayInputStream(PDFDigitalSignUtils.getBytesFromFile("certificate/OK_5588.p12")),
				"<CERTIFICATE_PASSWORD>".toCharArray());
		return ks.getCertificateChain(ks.aliases().nextElement());
	}

	@Test
	public void localAndRemoteLoadTheSubordinateCrl() throws Exception {
		X509CRL[] local = new CRLManage(chain(), CRLManage.CRL_DOWNLOAD_TYPE_LOCAL, "crl/ac_subordinada_garribex.crl").loadCRL();
		// The remote type is given null instead of a path.
		X509CRL[] remote = new CRLManage(chain(), CRLManage.CRL_DOWNLOAD_TYPE_REMOTE, null).loadCRL();
		assertEquals(1, local.length);
		assertEquals(1, remote.length);
		// X509CRL equality compares the encoded forms, so this passes only when the server returns
		// the same CRL as the local file.
		assertEquals(local[0], remote[0]);
		assertEquals(1, remote[0].getRevokedCertificates().size());
	}

	@Test(expected = PDFCRLException.class)
	public void missingLocalFile() throws Exception {
		new CRLManage(chain(), CRLManage.CRL_DOWNLOAD_TYPE_LOCAL, "crl/no_existe.crl").loadCRL();
	}
}
