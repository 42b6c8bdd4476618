/*
 * Signs strings, bytes and files with Sign and its cipher-password variants, then checks the CMS
 * with BouncyCastle by verifying the first signer against the matching certificate carried in the
 * CMS. Attached output holds the content. Detached output is a .p7s that verifies only together
 * with the original bytes. The cipher tests encrypt the PKCS#12 password with DESede keys built
 * from a seed, once directly and once wrapped again with the shared key. Failures are expected as
 * ToSignObjectException codes.
 */
package co.com.garribex.toSignObject.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import co.com.garribex.toSignObject.exception.ToSignObjectException;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SignTest {

	static final String P12 = "certificate/OK_5588.p12";
	static final String PASSWORD = "<CERTIFICATE_PASSWORD>";
	static final String SHARED_KEY = "B9RL4T6wA48ITMIDHmyWaf1XR7bNhRsr";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Checks the one signature of the CMS against the certificate it carries. */
	static SignerInformation verifiedSigner(CMSSignedData cms) throws Exception {
		Security.addProvider(new BouncyCastleProvider());
		// The signer's SID selects its certificate among those in the CMS, and verify checks the
		// signature with that certificate's key.
		SignerInformation signer = (SignerInformation) cms.getSignerInfos().getSigners().iterator().next();
		X509Certificate cert = (X509Certificate) cms.getCertificatesAndCRLs("Collection", "BC")
				.getCertificates(signer.getSID()).iterator().next();
		assertTrue(signer.verify(cert, "BC"));
		return signer;
	}

	@Test
	public void attachedStringRoundTrip() throws Exception {
		CMSSignedData cms = new CMSSignedData(new Sign(P12, PASSWORD, "texto a firmar", true).signData());
		// In attached mode the CMS itself returns the exact bytes that were signed.
		assertArrayEquals("texto a firmar".getBytes(), (byte[]) cms.getSignedContent().getContent());
		verifiedSigner(cms);
	}

	@Test
	public void detachedFileWithOriginalName() throws Exception {
		File dir = folder.getRoot();
		Files.write(new File(dir, "datos.txt").toPath(), "contenido".getBytes());
		String path = dir.getPath() + "/";
		// With false the .p7s holds no content, so the original bytes are supplied separately
		// below in order to verify it.
		new Sign(P12, PASSWORD, path, "datos.txt", path, "datos.p7s", false).signData();

		byte[] signed = Files.readAllBytes(new File(dir, "datos.p7s").toPath());
		CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray("contenido".getBytes()), signed);
		SignerInformation signer = verifiedSigner(cms);
		// The signed attribute under this identifier must hold the original file name as UTF-16LE
		// octets.
		ASN1OctetString name = (ASN1OctetString) signer.getSignedAttributes()
				.get(new DERObjectIdentifier("1.3.6.1.4.1.311.88.2.1")).getAttrValues().getObjectAt(0);
		assertEquals("datos.txt", new String(name.getOctets(), "UTF-16LE"));
	}

	@Test
	public void wrongPasswordIsAToSignObjectException() {
		try {
			new Sign(P12, "otra", "texto".getBytes(), true).signData();
			fail();
		} catch (ToSignObjectException e) {
			// A wrong PKCS#12 password is expected to give code 5.
			assertEquals(5, e.getCode());
		}
	}

	static String encrypt(SecretKey key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.getEncoder().encodeToString(cipher.doFinal(data));
	}

	/**
	 * The key is 24 bytes, with byte i equal to seed*31 + i*7 cut to 8 bits: seed 1 gives 31, 38,
	 * 45 and so on up to 192, stored as -64. The same seed gives the same key, so the encrypting
	 * and decrypting sides match.
	 */
	static SecretKey desede(int seed) {
		byte[] bytes = new byte[24];
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (seed * 31 + i * 7);
		return new SecretKeySpec(bytes, "DESede");
	}

	@Test
	public void cipheredPasswordSigns() throws Exception {
		String ciphered = encrypt(desede(1), PASSWORD.getBytes());
		verifiedSigner(new CMSSignedData(new SignWithCipherPassword(P12, ciphered, "hola", desede(1), true).signData()));
	}

	@Test
	public void sharedKeyCipheredPasswordSigns() throws Exception {
		SecretKey shared = new SecretKeySpec(Base64.getDecoder().decode(SHARED_KEY), "DESede");
		// The password is encrypted twice: first under the seed-2 key, then, after Base64 decoding
		// back to bytes, under the shared key. The signer is given the seed-2 key and must still
		// sign.
		String ciphered = encrypt(shared, Base64.getDecoder().decode(encrypt(desede(2), PASSWORD.getBytes())));
		verifiedSigner(new CMSSignedData(new SignWithCipherPasswordSharedKey(P12, ciphered, "hola", desede(2), true).signData()));
	}

	@Test
	public void wrongUserKeyIsAToSignObjectException() throws Exception {
		String ciphered = encrypt(desede(1), PASSWORD.getBytes());
		try {
			// With a wrong DESede key, decryption usually fails on padding, which gives code 12.
			// If the padding happens to check out, the result is a wrong password that the key
			// store rejects, which gives code 5, so both codes are accepted.
			new SignWithCipherPassword(P12, ciphered, "hola", desede(3), true).signData();
			fail();
		} catch (ToSignObjectException e) {
			assertTrue(e.getCode() == 12 || e.getCode() == 5);
		}
		try {
			// Here the outer layer is made with desede(1) instead of the shared key, over the
			// Base64 text rather than decoded bytes, and code 12 is expected.
			new SignWithCipherPasswordSharedKey(P12, encrypt(desede(1), ciphered.getBytes()), "hola", desede(1), true).signData();
			fail();
		} catch (ToSignObjectException e) {
			assertEquals(12, e.getCode());
		}
	}
}
