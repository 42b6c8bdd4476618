/*
 * Stand-in, not part of the library: replaces the RFC 3161 time stamp authority and the CRL web
 * server of the sample certificates, which can't be had here. Listens on 127.0.0.1:9235:
 *   POST /tsa         an RFC 3161 TimeStampReq, plain or as the content of a CMS SignedData (what
 *                     TimeStampServicesUtil.signTSQ sends); answers a DER TimeStampResp signed with
 *                     the sample TSA key certificate/tsa.p12.
 *   GET  /crl/<file>  the files of the crl/ folder.
 * Run from the repository root: java -cp <BouncyCastle jars> stubs/TsaCrlStandIn.java
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

public class TsaCrlStandIn {

	static final String TSA_P12 = "certificate/tsa.p12";
	static final String TSA_PASSWORD = "<CERTIFICATE_PASSWORD>";
	static final String DEFAULT_POLICY = "1.3.6.1.4.1.23267.60.1";

	public static void main(String[] args) throws Exception {
		Security.addProvider(new BouncyCastleProvider());
		KeyStore ks = KeyStore.getInstance("pkcs12");
		try (InputStream in = new FileInputStream(TSA_P12)) {
			ks.load(in, TSA_PASSWORD.toCharArray());
		}
		String alias = ks.aliases().nextElement();
		PrivateKey key = (PrivateKey) ks.getKey(alias, TSA_PASSWORD.toCharArray());
		X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(key, cert, TSPAlgorithms.SHA1, DEFAULT_POLICY);
		tokens.setCertificatesAndCRLs(CertStore.getInstance("Collection",
				new CollectionCertStoreParameters(Collections.singleton(cert)), "BC"));
		TimeStampResponseGenerator responses = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 9235), 0);
		server.createContext("/tsa", exchange -> {
			try {
				byte[] body = exchange.getRequestBody().readAllBytes();
				TimeStampRequest request;
				try {
					request = new TimeStampRequest(body);
				} catch (Exception notPlain) {
					// A body that does not parse as a plain TimeStampReq is read as CMS
					// SignedData, and its encapsulated content is parsed as the request; the
					// wrapper's signature is not verified.
					request = new TimeStampRequest((byte[]) new CMSSignedData(body).getSignedContent().getContent());
				}
				byte[] answer;
				synchronized (responses) {
					answer = responses.generate(request, BigInteger.valueOf(System.nanoTime()), new Date(), "BC").getEncoded();
				}
				exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
				send(exchange, 200, answer);
			} catch (Exception e) {
				// Any failure gives HTTP 400 with the exception message as plain text, not a DER
				// TimeStampResp with a rejection status as RFC 3161 defines for refused requests.
				send(exchange, 400, String.valueOf(e.getMessage()).getBytes());
			}
		});
		server.createContext("/crl/", exchange -> {
			Path file = Paths.get("crl").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
			if (Files.isRegularFile(file)) {
				exchange.getResponseHeaders().set("Content-Type", "application/pkix-crl");
				send(exchange, 200, Files.readAllBytes(file));
			} else {
				send(exchange, 404, new byte[0]);
			}
		});
		server.start();
		System.out.println("TSA/CRL stand-in on http://127.0.0.1:9235 (POST /tsa, GET /crl/<file>)");
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws java.io.IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
