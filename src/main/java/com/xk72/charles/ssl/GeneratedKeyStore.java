/*
 * Locates ca.p12 in a given folder and keeps its password in a keystore.password file beside it,
 * creating that file and its folders on the first request.
 */
package com.xk72.charles.ssl;

import java.io.*;
import java.math.BigInteger;
import java.nio.file.*;
import java.security.SecureRandom;

/**
 * The keystore of generated host certificates.
 */
public class GeneratedKeyStore {
	final File file;

	GeneratedKeyStore(File dir) {
		file = new File(dir, "ca.p12");
	}

	public synchronized char[] getGeneratedPassword() {
		Path p = file.toPath().resolveSibling("keystore.password");
		try {
			if (!Files.exists(p)) {
				Files.createDirectories(p.getParent());
				// 130 random bits written in base 32, at most 26 characters; written once, then
				// reused.
				Files.writeString(p, new BigInteger(130, new SecureRandom()).toString(32));
			}
			return Files.readString(p).toCharArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
