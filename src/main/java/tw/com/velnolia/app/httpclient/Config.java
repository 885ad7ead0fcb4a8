/*
 * Holds a base URL with its host, the HTTP and HTTPS ports and the SSL verification flag; fields
 * are public and read directly.
 */
package tw.com.velnolia.app.httpclient;

import java.net.URI;

/**
 * Connection settings of an HttpClientAgent. The domain is the host named in the base URL.
 */
public class Config {
	public String baseURL;
	public String domain;
	public int basePort = 80;
	public int sslPort = 443;
	/**
	 * Passed to the loopj clients, which then accept any SSL certificate.
	 */
	public boolean omittingVerifySSLMode = false;

	public Config(String baseURL) {
		this.baseURL = baseURL;
		// URI.create throws IllegalArgumentException on a malformed URL; getHost is null when the
		// URL names no host.
		this.domain = URI.create(baseURL).getHost();
	}
}
