package com.xk72.charles.ssl;

/**
 * The keystore of generated host certificates.
 */
public class GeneratedKeyStore {
	public char[] getGeneratedPassword() {
		throw new UnsupportedOperationException("part S");
	}
}
