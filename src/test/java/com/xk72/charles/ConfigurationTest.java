/*
 * Tests configuration loading and profile handling on the shared test application. The first test
 * points charles.config at a written file. With that path missing, it expects the port from the
 * legacy properties file named by charles.properties, and 8888 when both are missing. The second
 * test saves, loads, renames, lists and deletes profiles and checks which steps are refused.
 */
package com.xk72.charles;

import static org.junit.Assert.*;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.util.XMLSerialization;

import java.io.*;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigurationTest {
	@Test
	public void loadsFromPathThenLegacyThenDefaultsAndBacksUpOncePerVersion() throws Exception {
		TestApp.start();
		File config = new File(TestApp.dir, "other.config");
		CharlesConfiguration saved = new CharlesConfiguration();
		saved.init();
		saved.getProxyConfiguration().setPort(1234);
		XMLSerialization.write(config, saved);
		System.setProperty("charles.config", config.getPath());
		assertEquals(1234, ConfigurationManager.loadConfig().getProxyConfiguration().getPort());
		// The version-named backup must keep its length across a second load of a changed file, so
		// it is written only once per version.
		File backup = new File(ConfigurationManager.dataDirectory(), "backup/charles-4.6.8-backup.config");
		long length = backup.length();
		saved.getProxyConfiguration().setPort(1);
		XMLSerialization.write(config, saved);
		ConfigurationManager.loadConfig();
		assertEquals(length, backup.length());

		System.setProperty("charles.config", "missing");
		File legacy = new File(TestApp.dir, "legacy.properties");
		Files.writeString(legacy.toPath(), "port=4321\n");
		System.setProperty("charles.properties", legacy.getPath());
		assertEquals(4321, ConfigurationManager.loadConfig().getProxyConfiguration().getPort());
		System.setProperty("charles.properties", "missing");
		assertEquals(8888, ConfigurationManager.loadConfig().getProxyConfiguration().getPort());
	}

	@Test
	public void profilesSaveListLoadRenameDelete() throws Exception {
		CharlesConfiguration configuration = TestApp.start().getConfiguration();
		configuration.getProxyConfiguration().setSOCKSPort(7777);
		ConfigurationManager.saveProfile(configuration, "a/b", false);
		// A second save to an existing name with the same arguments must be refused.
		refused(() -> ConfigurationManager.saveProfile(configuration, "a/b", false));
		CharlesConfiguration loaded = new CharlesConfiguration();
		ConfigurationManager.loadProfile("a/b", loaded);
		assertEquals(7777, loaded.getProxyConfiguration().getSOCKSPort());
		assertNull(loaded.getStartupConfiguration());
		ConfigurationManager.saveProfile(configuration, "c", false);
		// Renaming onto an existing profile, or renaming default, must be refused.
		refused(() -> ConfigurationManager.renameProfile("a/b", "c"));
		refused(() -> ConfigurationManager.renameProfile("default", "d"));
		ConfigurationManager.deleteProfile("c");
		ConfigurationManager.renameProfile("a/b", "c");
		// Only default and the renamed profile remain, in that order.
		assertEquals("[default, c]", ConfigurationManager.listProfiles().toString());
		refused(() -> ConfigurationManager.deleteProfile("default"));
	}

	interface IOAction {
		void run() throws IOException;
	}

	/**
	 * Passes only when the action throws IOException; a normal return fails the test and other
	 * exceptions propagate.
	 */
	static void refused(IOAction action) {
		try {
			action.run();
			fail("not refused");
		} catch (IOException expected) {
		}
	}
}
