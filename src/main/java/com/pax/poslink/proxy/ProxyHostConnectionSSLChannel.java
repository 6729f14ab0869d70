/*
 * Opens a TLS socket to a host and exchanges ISO-8859-1 strings over it. Two contexts are built
 * once in the constructor: hosts matching certHosts get one that trusts the two bundled PEM
 * certificates, and any other host gets the default context. connect must run before send, recv or
 * resend, because those use the socket it creates. Failures are mostly logged and returned as
 * codes, and connect and the constructor record them in the shared transResult rather than
 * throwing.
 */
package com.pax.poslink.proxy;

import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.ssl.SSLSocketClient;
import com.pax.poslink.ssl.SSLUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class ProxyHostConnectionSSLChannel implements ProxyHostConnection {

	// === SSL Params ===start ===
	private SSLContext specificSslContext;
	/**
	 * Initialised with null key and trust managers, so JSSE falls back to the platform defaults.
	 */
	private SSLContext defaultSslContext;
	// Hosts that are verified against the bundled CA certificates
	private static final String[] certHosts = new String[] { "t.payhost.example",
			"203.0.113.18", "g1.payhost.example"
	};

	/**
	 * PEM text that the constructor turns into trust managers for specificSslContext, together
	 * with PROD_CERT.
	 */
	private static final String TEST_CERT = "-----BEGIN CERTIFICATE-----\nMIID7jCCA1egAwIBAgIJAI0XutN4rHA9MA0GCSqGSIb3DQEBBQUAMIGhMQswCQYD\nVQQGEwJVUzERMA8GA1UECBMITmV3IFlvcmsxETAPBgNVBAcTCE5ldyBZb3JrMSAw\nHgYDVQQKExdQQVhEYXRhIFRlY2hub2xvZ3kgQ29ycDESMBAGA1UECxMJUEFYRGF0\nYUNBMRIwEAYDVQQDEwlQQVhEYXRhQ0ExIjAgBgkqhkiG9w0BCQEWE3N1cHBvcnRA\ncGF4ZGF0YS5jb20wHhcNMTEwOTAyMDIxNjUzWhcNMzEwODI4MDIxNjUzWjCBoTEL\nMAkGA1UEBhMCVVMxETAPBgNVBAgTCE5ldyBZb3JrMREwDwYDVQQHEwhOZXcgWW9y\nazEgMB4GA1UEChMXUEFYRGF0YSBUZWNobm9sb2d5IENvcnAxEjAQBgNVBAsTCVBB\nWERhdGFDQTESMBAGA1UEAxMJUEFYRGF0YUNBMSIwIAYJKoZIhvcNAQkBFhNzdXBw\nb3J0QHBheGRhdGEuY29tMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDSUHb3\nov6KsYBp4mFiJmL9zMCBf20Cn9ZVntjmeCVg/a0z01ldR4wr1ZaHTsm9yScVEz9a\nYJkpKP8SoK/aZOQJYE5OS0M5VYXKxft1oeXa+dbDSsEuDA3iGDJ+Aq2V+0klLgZN\nwx2oM39mWqDK5pgKSCiwGJY6Vc0tIwpJo+dQwwIDAQABo4IBKjCCASYwHQYDVR0O\nBBYEFPRw4sZ83KIYoxiWMbcbJ4FwmIQ7MIHWBgNVHSMEgc4wgcuAFPRw4sZ83KIY\noxiWMbcbJ4FwmIQ7oYGnpIGkMIGhMQswCQYDVQQGEwJVUzERMA8GA1UECBMITmV3\nIFlvcmsxETAPBgNVBAcTCE5ldyBZb3JrMSAwHgYDVQQKExdQQVhEYXRhIFRlY2hu\nb2xvZ3kgQ29ycDESMBAGA1UECxMJUEFYRGF0YUNBMRIwEAYDVQQDEwlQQVhEYXRh\nQ0ExIjAgBgkqhkiG9w0BCQEWE3N1cHBvcnRAcGF4ZGF0YS5jb22CCQCNF7rTeKxw\nPTAMBgNVHRMEBTADAQH/MAsGA1UdDwQEAwIBBjARBglghkgBhvhCAQEEBAMCAQYw\nDQYJKoZIhvcNAQEFBQADgYEAwz60r76GYmdA34BZKtzAN734lrbGwy+NyT6tl/9x\nvs4xbauve7Srl2rYBL+tXsPU6WsP1z2CEqrYCEa5uv62fq8mR5pLhyoID3Tly6j8\n2gRm5B96mcQoFN3pLBNElax/gkS4gophkO0rNXm4Y8gl9gqTVvRL1gBFRJXyF/oE\nRvo=\n-----END CERTIFICATE-----";

	private static final String PROD_CERT = "-----BEGIN CERTIFICATE-----\nMIID7jCCA1egAwIBAgIJALql3ILn/dqmMA0GCSqGSIb3DQEBBQUAMIGhMQswCQYD\nVQQGEwJVUzERMA8GA1UECBMITmV3IFlvcmsxETAPBgNVBAcTCE5ldyBZb3JrMSAw\nHgYDVQQKExdQQVhEYXRhIFRlY2hub2xvZ3kgQ29ycDESMBAGA1UECxMJUEFYRGF0\nYUNBMRIwEAYDVQQDEwlQQVhEYXRhQ0ExIjAgBgkqhkiG9w0BCQEWE3N1cHBvcnRA\ncGF4ZGF0YS5jb20wHhcNMTExMTE2MDgxMTU0WhcNMzExMTExMDgxMTU0WjCBoTEL\nMAkGA1UEBhMCVVMxETAPBgNVBAgTCE5ldyBZb3JrMREwDwYDVQQHEwhOZXcgWW9y\nazEgMB4GA1UEChMXUEFYRGF0YSBUZWNobm9sb2d5IENvcnAxEjAQBgNVBAsTCVBB\nWERhdGFDQTESMBAGA1UEAxMJUEFYRGF0YUNBMSIwIAYJKoZIhvcNAQkBFhNzdXBw\nb3J0QHBheGRhdGEuY29tMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuJAQ8\nJP/87hIfPJRo9SEs/2qMxl30V8byfHVz4xirYpeEAfAAZ9PvOTH7ez+qF28g41s0\n8AOobHVEUbt3orj5fy+CSUpk4YG8LQXJNYTDBdJmZEdJReEgkATL3EcWtkbaTuLA\nsAqouRjm81IhZAQqIgTlmtmBXByQyTAJlzhIbwIDAQABo4IBKjCCASYwHQYDVR0O\nBBYEFGoZ7N8w0n/E9Ck55i72egQOAJyFMIHWBgNVHSMEgc4wgcuAFGoZ7N8w0n/E\n9Ck55i72egQOAJyFoYGnpIGkMIGhMQswCQYDVQQGEwJVUzERMA8GA1UECBMITmV3\nIFlvcmsxETAPBgNVBAcTCE5ldyBZb3JrMSAwHgYDVQQKExdQQVhEYXRhIFRlY2hu\nb2xvZ3kgQ29ycDESMBAGA1UECxMJUEFYRGF0YUNBMRIwEAYDVQQDEwlQQVhEYXRh\nQ0ExIjAgBgkqhkiG9w0BCQEWE3N1cHBvcnRAcGF4ZGF0YS5jb22CCQC6pdyC5/3a\npjAMBgNVHRMEBTADAQH/MAsGA1UdDwQEAwIBBjARBglghkgBhvhCAQEEBAMCAQYw\nDQYJKoZIhvcNAQEFBQADgYEAP9ehQlY1fEP/w/trAh0SN0168LyRFiwOulSdxNm3\nT5yVD9qxPZTTIc6/2Y4snisyXsPLknHiaIuunxcR1+/rMGM1M4mR2XSZ+9+3ndv3\nl47xR0k01m/fjULiyCJ7syLbv3hRKzgZMyni4xQP1Cfss6FVvNq4omsU6eGqXkBw\nh/M=\n-----END CERTIFICATE-----";

	// === SSL Params ===end ===

	protected ProcessTransResult transResult = new ProcessTransResult();

	/**
	 * Interrupted by disconnect when set.
	 */
	private Thread thread;
	private SSLSocketClient socket;
	private String host;
	private int port;
	/**
	 * Kept by send so that resend can write the same string again.
	 */
	private String lastSentData;
	/**
	 * Set to 0 by a successful connect and to 1 by disconnect, so a repeated disconnect does not
	 * close the socket a second time.
	 */
	private int disconnected = 0;

	/**
	 * Returned by recv when no byte arrived within the timeout, as distinct from -1 for a read
	 * failure.
	 */
	public static final int TIMEOUT_ERROR = -2;

	public ProxyHostConnectionSSLChannel() {
		// SSL
		InputStream[] caInputStreams;
		// ISO-8859-1 gives one byte per character; the fallback uses the platform default charset
		// instead.
		try {
			caInputStreams = new InputStream[] {
					new ByteArrayInputStream(TEST_CERT.getBytes("ISO-8859-1")),
					new ByteArrayInputStream(PROD_CERT.getBytes("ISO-8859-1"))
			};
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			caInputStreams = new InputStream[] {
					new ByteArrayInputStream(TEST_CERT.getBytes()),
					new ByteArrayInputStream(PROD_CERT.getBytes())
			};
		}
		try {
			// The protocol is pinned to TLS 1.2 for both contexts.
			defaultSslContext = SSLContext.getInstance("TLSv1.2");
			defaultSslContext.init(null, null, new SecureRandom());

			// Trust managers from both certificates go into one array, so the resulting context
			// accepts a chain that either bundled CA verifies.
			List<TrustManager> specificTrustManagers = new ArrayList<TrustManager>();
			for (InputStream caIn: caInputStreams) {
				TrustManager[] caTrustManagers = SSLUtil.getSpecificTrustManagersFromPem(caIn);
				Collections.addAll(specificTrustManagers, caTrustManagers);
			}
			TrustManager[] specificTmArray = specificTrustManagers
					.toArray(new TrustManager[specificTrustManagers.size()]);
			specificSslContext = SSLUtil.createSSLContextSpecificCertAndDefaultCert(specificTmArray);
		} catch (Exception e) {
			// A setup failure is not thrown; the error code and message are left in transResult.
			transResult.Msg = "POSLINK PROXY ERROR: SSL CONNECT ERROR";
			try {
				handleError(e);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Logs whatever transResult.Msg already holds, so callers assign Msg before calling this.
	 */
	private void handleError(Exception e) throws IOException {
		transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
		LogStaticWrapper.getLog().v(transResult.Msg);
		if (e != null) {
			LogStaticWrapper.getLog().exceptionLog(e);
		}
		if (socket != null) {
			socket.close();
		}
	}

	@Override
	public int disconnect() {
		// Makes the method idempotent: later calls only set the flag and return 0.
		if (disconnected == 0) {
			if (thread != null) {
				thread.interrupt();
			}
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		disconnected = 1;
		return 0;
	}

	@Override
	public ProcessTransResult connect(String host, int port, int timeout) throws IOException {
		this.host = host;
		this.port = port;

		try {

			// Matching is by substring, so a host of "g1.payhost.example" or any longer string
			// containing a listed entry uses the bundled CAs.
			boolean isSpecificHost = false;
			for (String certHost : certHosts) {
				if (host.contains(certHost)) {
					isSpecificHost = true;
					break;
				}
			}
			socket = new SSLSocketClient(
				isSpecificHost ? specificSslContext : defaultSslContext);
			// The connect timeout is clamped to 3000..15000 ms: for example, 1000 becomes 3000,
			// 60000 becomes 15000 and 5000 stays 5000.
			socket.connect(host, port,
					Math.min(15000, Math.max(3000, timeout)));// connect
			LogStaticWrapper.getLog().v("url:"+host+"  port:"+port);
		} catch (UnknownHostException e) {
			transResult.Msg = "IP FORMAT ERROR";
			LogStaticWrapper.getLog().e("Unknown Host="+host+", port"+port);
			handleError(e);
			return transResult;
		} catch (IOException e) {
			transResult.Msg = "POSLINK PROXY ERROR: SSL CONNECT ERROR";
			handleError(e);
			return transResult;
		} catch (Exception e) {
			transResult.Msg = "POSLINK PROXY ERROR: SSL CONNECT ERROR";
			handleError(e);
			return transResult;
		}
		// transResult is reused, so on success Msg may still hold an earlier error text.
		transResult.Code = ProcessTransResult.ProcessTransResultCode.OK;
		// Clearing the flag lets the next disconnect close this new socket.
		disconnected = 0;
		return transResult;
	}

	@Override
	public ProcessTransResult reconnect(int timeout) throws IOException {
		// Reuses the host and port from the last connect; if connect was never called, the null
		// host throws inside connect's try and comes back as an ERROR result.
		return connect(host, port, timeout);
	}

	@Override
	public boolean isNetworkAvailable() {
		return true;
	}

	@Override
	public int recv(int len, int timeout, StringBuffer resp) {
		// A request for zero characters returns 0 without touching the socket.
		if (len == 0) {
			return len;
		}

		long start = System.currentTimeMillis();

		// Polls until at least one character arrives, and each pass drains what is available up to
		// len. The loop exits once resp is non-empty, so the count can be short. For example, with
		// len 10, if 4 bytes are available and then none, it returns 4.
		do {
			if (isTimedOut(start, timeout)) {
				return TIMEOUT_ERROR;
			}
			try {
				while (socket.available() && resp.length() < len) {
					// ISO-8859-1 maps each byte to exactly one char, so resp.length() counts bytes
					// received.
					String data = new String(socket.read(1), Charset.forName("iso-8859-1"));
					resp.append(data);
				}
			} catch (Exception e) {
				LogStaticWrapper.getLog().exceptionLog(e);
				e.printStackTrace();
				return -1;
			}
		} while (resp.length() == 0);

		return resp.length();
	}

	@Override
	public int resend(int timeout) {
		// Without an earlier send there is nothing to replay, so -1 is returned.
		if (lastSentData == null) {
			return -1;
		}
		return send(lastSentData, timeout);
	}

	@Override
	public int send(String data, int timeout) {
		int len = -1;
		// Stored before writing, so a failed write can still be retried through resend.
		lastSentData = data;
		try {
			// The result is whatever socket.write returns, or -1 when an exception is caught.
			len = socket.write(data.getBytes("iso-8859-1"));
			// Wait for the data to be transmitted
			sleepMillis(50);
		} catch (Exception e) {
			e.printStackTrace();
			LogStaticWrapper.getLog().exceptionLog(e);
		}
		return len;
	}

	private static void sleepMillis(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			LogStaticWrapper.getLog().exceptionLog(e);
			// Restores the interrupt flag that Thread.sleep cleared, so the caller can still see
			// the interruption.
			Thread.currentThread().interrupt();
		}
	}

	private boolean isTimedOut(long start, int timeout) {
		// The timeout must be strictly exceeded; with a timeout of 0, the check fires once at
		// least 1 ms has passed since start.
		return timeout < (System.currentTimeMillis() - start);
	}
}
