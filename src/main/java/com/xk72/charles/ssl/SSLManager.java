package com.xk72.charles.ssl;

import java.io.File;

/**
 * The root certificate authority and the keystore of generated host certificates.
 */
public class SSLManager {
	public File getCertificateFile() {
		throw new UnsupportedOperationException("part S");
	}

	public GeneratedKeyStore getKeyStore() {
		throw new UnsupportedOperationException("part S");
	}

	public boolean isProxied(String host, int port) {
		throw new UnsupportedOperationException("part S");
	}

	public javax.net.ssl.SSLSocket wrap(java.net.Socket client, String host) throws java.io.IOException {
		throw new UnsupportedOperationException("part S");
	}

	public void installInIOSSimulators() {
		throw new UnsupportedOperationException("part S");
	}
}
