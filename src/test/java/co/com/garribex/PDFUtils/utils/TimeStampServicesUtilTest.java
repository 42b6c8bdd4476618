/*
 * Requests RFC 3161 time stamps over a SHA-1 digest from the TSA at localhost:9235 through
 * TimeStampServicesUtil. Each token must stamp exactly that digest. The first test sends a plain
 * request and then a signed one, and the second goes through a relay whose answer has no content
 * length.
 */
package co.com.garribex.PDFUtils.utils;

import static org.junit.Assert.assertArrayEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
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
		// The second request is signed with the sample PKCS#12, and its token must still carry the
		// same message imprint.
		TimeStampToken signed = tss.requestTimeStamp(digest, true,
				PDFDigitalSignUtils.getBytesFromFile("certificate/OK_5588.p12"), "<CERTIFICATE_PASSWORD>");
		assertArrayEquals(digest, signed.getTimeStampInfo().getMessageImprintDigest());
	}

	/** A TSA that answers chunked, with no content length: here a relay to the stand-in. */
	@Test
	public void chunkedAnswer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back later through
		// getAddress().getPort().
		HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		relay.createContext("/", exchange -> {
			URLConnection tsa = new URL(TSA).openConnection();
			tsa.setDoOutput(true);
			tsa.getOutputStream().write(PDFDigitalHashCopiCamilo.getBytes(exchange.getRequestBody()));
			byte[] answer = PDFDigitalHashCopiCamilo.getBytes(tsa.getInputStream());
			// A length of 0 makes the JDK HttpServer send the body chunked, so the client gets no
			// Content-Length header.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		relay.start();
		try {
			byte[] digest = MessageDigest.getInstance("SHA1").digest("documento".getBytes());
			TimeStampToken token = new TimeStampServicesUtil("http://127.0.0.1:" + relay.getAddress().getPort() + "/",
					null).requestTimeStamp(digest, false, null, null);
			assertArrayEquals(digest, token.getTimeStampInfo().getMessageImprintDigest());
		} finally {
			// stop(0) closes the relay at once, in finally, so the port is freed even when the
			// assertion fails.
			relay.stop(0);
		}
	}
}
