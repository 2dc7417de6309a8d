package com.xk72.charles.ssl;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.SecureRandom;

/**
 * The keystore of generated host certificates.
 */
public class GeneratedKeyStore {
	final File file;
	private final File passwordFile;

	GeneratedKeyStore(File dir) {
		file = new File(dir, "ca.p12");
		passwordFile = new File(dir, "keystore.password");
	}

	public synchronized char[] getGeneratedPassword() {
		try {
			if (!passwordFile.exists()) {
				passwordFile.getParentFile().mkdirs();
				Files.writeString(passwordFile.toPath(), new BigInteger(130, new SecureRandom()).toString(32));
			}
			return Files.readString(passwordFile.toPath()).toCharArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
