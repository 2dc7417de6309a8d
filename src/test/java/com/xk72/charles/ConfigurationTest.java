package com.xk72.charles;

import static org.junit.Assert.*;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.util.XMLSerialization;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;

public class ConfigurationTest {
	@Test
	public void loadsFromPathThenLegacyThenDefaultsAndBacksUpOncePerVersion() throws Exception {
		CharlesContext context = TestApp.start();
		File config = new File(TestApp.dir, "other.config");
		CharlesConfiguration saved = new CharlesConfiguration();
		saved.init();
		saved.getProxyConfiguration().setPort(1234);
		XMLSerialization.write(config, saved);
		System.setProperty("charles.config", config.getPath());
		assertEquals(1234, ConfigurationManager.loadConfig().getProxyConfiguration().getPort());
		File backup = new File(ConfigurationManager.dataDirectory(), "backup/charles-" + context.getVersionName() + "-backup.config");
		long length = backup.length();
		saved.getProxyConfiguration().setBypassDomains(null);
		XMLSerialization.write(config, saved);
		ConfigurationManager.loadConfig();
		assertEquals(length, backup.length());

		System.setProperty("charles.config", new File(TestApp.dir, "missing.config").getPath());
		File legacy = new File(TestApp.dir, "legacy.properties");
		try (FileWriter w = new FileWriter(legacy)) {
			w.write("port=4321\n");
		}
		System.setProperty("charles.properties", legacy.getPath());
		assertEquals(4321, ConfigurationManager.loadConfig().getProxyConfiguration().getPort());
		System.setProperty("charles.properties", new File(TestApp.dir, "missing.properties").getPath());
		assertEquals(8888, ConfigurationManager.loadConfig().getProxyConfiguration().getPort());
	}

	@Test
	public void profilesSaveListLoadRenameDelete() throws Exception {
		CharlesConfiguration configuration = TestApp.start().getConfiguration();
		configuration.getProxyConfiguration().setSOCKSPort(7777);
		ConfigurationManager.saveProfile(configuration, "a/b", false);
		refused(() -> ConfigurationManager.saveProfile(configuration, "a/b", false));
		assertTrue(ConfigurationManager.listProfiles().contains("a/b"));
		CharlesConfiguration loaded = new CharlesConfiguration();
		loaded.init();
		ConfigurationManager.loadProfile("a/b", loaded);
		assertEquals(7777, loaded.getProxyConfiguration().getSOCKSPort());
		assertNotNull(loaded.getStartupConfiguration());
		ConfigurationManager.saveProfile(configuration, "c", false);
		refused(() -> ConfigurationManager.renameProfile("a/b", "c"));
		refused(() -> ConfigurationManager.renameProfile("default", "d"));
		ConfigurationManager.deleteProfile("c");
		ConfigurationManager.renameProfile("a/b", "c");
		assertEquals("[default, c]", ConfigurationManager.listProfiles().toString());
		refused(() -> ConfigurationManager.deleteProfile("default"));
		ConfigurationManager.deleteProfile("c");
	}

	interface IOAction {
		void run() throws IOException;
	}

	private static void refused(IOAction action) {
		try {
			action.run();
			fail("not refused");
		} catch (IOException expected) {
		}
	}
}
