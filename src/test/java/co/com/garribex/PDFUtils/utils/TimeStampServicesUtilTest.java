package co.com.garribex.PDFUtils.utils;

import static org.junit.Assert.assertArrayEquals;

import java.security.MessageDigest;

import org.bouncycastle.tsp.TimeStampToken;
import org.junit.Test;

/** Needs the TSA stand-in of stubs/ on localhost:9235. */
public class TimeStampServicesUtilTest {

	static final String TSA = "http://localhost:9235/tsa";

	@Test
	public void plainAndSignedRequestsStampTheDigest() throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA1").digest("documento".getBytes());
		TimeStampServicesUtil tss = new TimeStampServicesUtil(TSA, "1.3.6.1.4.1.23267.60.1");
		TimeStampToken plain = tss.requestTimeStamp(digest, false, null, null);
		assertArrayEquals(digest, plain.getTimeStampInfo().getMessageImprintDigest());
		TimeStampToken signed = tss.requestTimeStamp(digest, true,
				PDFDigitalSignUtils.getBytesFromFile("certificate/OK_5588.p12"), "<CERTIFICATE_PASSWORD>");
		assertArrayEquals(digest, signed.getTimeStampInfo().getMessageImprintDigest());
	}
}
