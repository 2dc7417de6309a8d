/*
 * Finds, loads and saves the application's main configuration file and manages named configuration
 * profiles stored as XML files in a profiles folder under the data directory. Loading tries the
 * platform's candidate config paths, then a config file in the working directory, then an older
 * properties file, and always finishes with init(). Saving always writes to the first candidate
 * path, so a configuration read from a later candidate is written back to the first one. Profiles
 * hold only the sections that buildExport keeps; "default" is reserved and cannot be deleted or
 * renamed.
 */
package com.xk72.charles;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.ConfigurationImportExport;
import com.xk72.charles.config.ConfigurationImportExport.CharlesExport;
import com.xk72.charles.gui.transaction.viewers.protobuf.MacProxySupport;
import com.xk72.charles.lib.FileNameEscaper;
import com.xk72.charles.nativesupport.NativeUtils;
import com.xk72.charles.nativesupport.OperatingSystem;
import com.xk72.proxy.http.IOHelper;
import com.xk72.util.XMLSerialization;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ConfigurationManager {
	private static final Logger log = Logger.getLogger("com.xk72.charles.ConfigurationManager"); //$NON-NLS-1$
	private static final String userConfigPath = "~/.charles.config"; //$NON-NLS-1$
	/**
	 * Appended to the APPDATA value as is, so it is not passed through expandHome.
	 */
	private static final String windowsConfigPath = "\\Charles\\charles.config"; //$NON-NLS-1$
	private static final String macConfigPath = "~/Library/Preferences/com.xk72.charles.config"; //$NON-NLS-1$
	private static final String macSystemConfigPath = "/Library/Preferences/com.xk72.charles.config"; //$NON-NLS-1$
	private static final String legacyDataPath = "~/.charles"; //$NON-NLS-1$
	private static final String windowsDataSuffix = "\\Charles\\data"; //$NON-NLS-1$
	private static final String macDataPath = "~/Library/Application Support/Charles/"; //$NON-NLS-1$
	private static final String profileSuffix = ".cfg.xml"; //$NON-NLS-1$
	private static String currentProfile = "default"; //$NON-NLS-1$
	/**
	 * Computed once when the class loads, so a charles.data system property has to be set before
	 * first use to move the profiles folder.
	 */
	private static final File profilesDir = new File(new File(dataDirectory()), "profiles"); //$NON-NLS-1$

	/**
	 * Assumes the name ends with profileSuffix; for example "work.cfg.xml" (12 chars) keeps its
	 * first 4 chars, "work", before unescaping.
	 */
	private static String profileNameFromFile(File file) {
		// remove extension
		String profileName = file.getName().substring(0, file.getName().length() - profileSuffix.length());
		// decode
		return FileNameEscaper.unescape(profileName);
	}

	/**
	 * A null name maps to "default.cfg.xml"; any other name is escaped before the suffix is added.
	 */
	private static File profileFile(String profileName) {
		if (profileName == null) {
			return new File(profilesDir, "default" + profileSuffix); //$NON-NLS-1$
		}
		return new File(profilesDir, FileNameEscaper.escape(profileName, false) + profileSuffix);
	}

	/**
	 * Checked in this order: the charles.data system property (with "~" expanded), APPDATA plus
	 * the Windows suffix, the Mac OS X folder, and finally the legacy home folder.
	 */
	public static String dataDirectory() {
		if (System.getProperty("charles.data") != null) { //$NON-NLS-1$
			return expandHome(System.getProperty("charles.data")); //$NON-NLS-1$
		}
		if (OperatingSystem.isWindows()) {
			String appData;
			try {
				appData = System.getenv("APPDATA"); //$NON-NLS-1$
			} catch (Throwable e) {
				appData = NativeUtils.getEnv("APPDATA"); //$NON-NLS-1$
			}
			if (appData != null) {
				return appData + windowsDataSuffix;
			}
		} else if (MacProxySupport.isMacOSX()) {
			return expandHome(macDataPath);
		}
		// Also reached on Windows when APPDATA is not set.
		return expandHome(legacyDataPath);
	}

	/**
	 * Passing false picks the first candidate path whether or not it exists, so the save target
	 * can differ from the file loadConfig read.
	 */
	static void saveConfig(CharlesConfiguration configuration) throws IOException {
		File file = new File(configFilePath(false));
		if (log.isLoggable(Level.FINE)) {
			log.fine("SAVE CONFIG: " + file.getAbsolutePath());
		}
		try {
			IOHelper.saveFile(file, new ProxySettingsHelper(configuration));
		} catch (Exception e) {
			log.log(Level.WARNING, "Failed to save Charles configuration: " + e, e);
			// The failure is logged and then passed to the caller.
			throw e;
		}
	}

	/**
	 * If replaceExisting is false and the file already exists, nothing is written and an
	 * IOException is thrown.
	 */
	static void saveProfile(CharlesConfiguration configuration, String name, boolean replaceExisting) throws IOException {
		File exportFile = profileFile(name);
		if (replaceExisting || !exportFile.exists()) {
			try {
				IOHelper.saveFile(profileFile(name), new ProfileSaver(configuration));
			} catch (Exception e) {
				log.log(Level.WARNING, "Failed to save Charles profile - " + name + ": " + e, e);
				throw e;
			}
		} else {
			throw new IOException("Not permitted to overwrite existing profile " + name);
		}
	}

	/**
	 * Copies only the profile sections and then clears the startup, user interface and gist
	 * sections, so a profile never carries those.
	 */
	static CharlesExport buildExport(CharlesConfiguration configuration) {
		CharlesExport export = new CharlesExport();
		ConfigurationImportExport.copyToExport(configuration, export, Arrays.asList(ConfigurationImportExport.getInstance().getProfileSections()));
		export.setStartupConfiguration(null);
		export.setUserInterfaceConfiguration(null);
		export.setGistIntegrationConfiguration(null);
		return export;
	}

	/**
	 * Never returns null: if no file can be read, a default configuration is built and init() is
	 * still run on it.
	 */
	static CharlesConfiguration loadConfig() {
		String configFilePath = configFilePath(true);
		if (log.isLoggable(Level.FINE)) {
			log.fine("LOAD CONFIG: " + new File(configFilePath).getAbsolutePath());
		}
		// attempt to load new format
		CharlesConfiguration configuration = readConfigFile(new File(configFilePath));
		// if found, backup
		if (configuration != null) {
			// Only a file read from a candidate path is backed up, not the working-directory file.
			backupConfigFile(new File(configFilePath));
		}
		// otherwise, attempt to load from the working directory
		if (configuration == null) {
			// Relative path, so it resolves against the process working directory.
			configuration = readConfigFile(new File("charles.config")); //$NON-NLS-1$
		}
		// otherwise, attempt to load old properties file
		if (configuration == null) {
			// Starts from defaults, so a missing properties file leaves the defaults unchanged,
			// and a read error is logged without being thrown.
			configuration = new CharlesConfiguration();
			String filename = System.getProperty("charles.properties"); //$NON-NLS-1$
			if (filename == null) {
				filename = "charles.properties"; //$NON-NLS-1$
			}
			Properties properties = new Properties();
			try (FileInputStream in = new FileInputStream(filename)) {
				properties.load(in);
				configuration.loadLegacyProperties(properties);
			} catch (FileNotFoundException e) {
				// no properties file found
			} catch (IOException e) {
				// the file was found but could not be read
				log.log(Level.WARNING, "Error loading old charles.properties file", e);
			}
		}

		// initialize after loading
		configuration.init();

		return configuration;
	}

	/**
	 * When loading, returns the first candidate that exists; for example, on Mac OS X with only
	 * the system file present it returns the system path. Otherwise, or when none exists, it
	 * returns the first candidate.
	 */
	private static String configFilePath(boolean attemptToLoad) {
		List<String> candidateConfigFilePaths = configCandidatePaths();
		if (attemptToLoad) {
			for (String path : candidateConfigFilePaths) {
				File file = new File(path);
				if (file.exists()) {
					return path;
				}
			}
		}
		return candidateConfigFilePaths.get(0);
	}

	/**
	 * A charles.config property gives a one-entry list. Otherwise the user home path is always
	 * added last, so the list is never empty.
	 */
	private static List<String> configCandidatePaths() {
		List<String> configFilePaths = new ArrayList<String>();
		if (System.getProperty("charles.config") != null) { //$NON-NLS-1$
			configFilePaths.add(expandHome(System.getProperty("charles.config"))); //$NON-NLS-1$
		} else {
			if (OperatingSystem.isWindows()) {
				String appData;
				try {
					appData = System.getenv("APPDATA"); //$NON-NLS-1$
				} catch (Throwable e) {
					appData = NativeUtils.getEnv("APPDATA"); //$NON-NLS-1$
				}
				if (appData != null) {
					configFilePaths.add(appData + windowsConfigPath);
				}
			} else if (MacProxySupport.isMacOSX()) {
				configFilePaths.add(expandHome(macConfigPath));
				// The per-user Mac OS X path comes first, so it wins over the system-wide one when
				// both exist.
				configFilePaths.add(expandHome(macSystemConfigPath));
			}
			configFilePaths.add(expandHome(userConfigPath));
		}
		return configFilePaths;
	}

	/**
	 * Only a leading "~" is replaced: "~/.charles" becomes the user.home value followed by
	 * "/.charles".
	 */
	private static String expandHome(String in) {
		if (in.startsWith("~")) { //$NON-NLS-1$
			return System.getProperty("user.home") + in.substring(1); //$NON-NLS-1$
		}
		return in;
	}

	/**
	 * Returns null both when the file is missing (quietly) and when it cannot be parsed or is not
	 * a configuration (logged).
	 */
	private static CharlesConfiguration readConfigFile(File file) {
		CharlesConfiguration configuration = null;
		try {
			configuration = (CharlesConfiguration) XMLSerialization.read(file);
		} catch (FileNotFoundException e) {
			// file not found, move along
		} catch (Exception e) {
			log.log(Level.WARNING, "Error loading charles XML configuration", e);
		}
		return configuration;
	}

	/**
	 * A copy failure is only logged, so it never stops loading.
	 */
	private static void backupConfigFile(File configFile) {
		File backupDirectory = new File(dataDirectory(), "backup"); //$NON-NLS-1$
		File backupFile = new File(backupDirectory, "charles-" + CharlesContext.getInstance().getVersionName() + "-backup.config"); //$NON-NLS-1$ //$NON-NLS-2$
		// One backup per version name: an existing backup is never overwritten.
		if (!backupFile.exists()) {
			backupFile.getParentFile().mkdirs();
			try {
				try (FileInputStream in = new FileInputStream(configFile)) {
					IOHelper.copyAndClose(in, new FileOutputStream(backupFile));
				}
			} catch (IOException e) {
				log.log(Level.WARNING, "Failed to backup config file: " + e, e);
			}
		}
	}

	/**
	 * Uses isFile, so a directory with the profile's name also counts as missing.
	 */
	static void loadProfile(String profileName, CharlesConfiguration configuration) throws FileNotFoundException {
		File exportFile = profileFile(profileName);
		if (exportFile.isFile()) {
			ConfigurationImportExport helper = ConfigurationImportExport.getInstance();
			CharlesExport export = helper.read(exportFile);
			// Only the sections found in the export are copied into the configuration.
			ConfigurationImportExport.copyFromExport(export, configuration, helper.getSections(export));
		} else {
			throw new FileNotFoundException("Unable to find profile file: " + exportFile.getAbsolutePath());
		}
	}

	/**
	 * Both null and "default" count as the default profile.
	 */
	static void deleteProfile(String profileName) throws IOException {
		if (profileName == null || "default".equals(profileName)) {
			throw new IOException("Cannot delete the default profile");
		}
		File exportFile = profileFile(profileName);
		if (!exportFile.delete()) {
			throw new IOException("Failed to delete " + profileName);
		}
	}

	/**
	 * Both the old and new names are refused if they refer to the default profile.
	 */
	static void renameProfile(String fromName, String toName) throws IOException {
		if (fromName == null || "default".equals(fromName)) {
			throw new IOException("Cannot rename the default profile");
		}
		if (toName == null || "default".equals(toName)) {
			throw new IOException("Cannot rename the default profile");
		}
		File toFile = profileFile(toName);
		// Checked first so that renameTo never replaces another profile's file.
		if (toFile.exists()) {
			throw new IOException("Failed to rename " + fromName + " as a profile with name " + toName + " already exists.");
		}
		File fromFile = profileFile(fromName);
		if (!fromFile.renameTo(toFile)) {
			throw new IOException("Failed to rename " + fromName);
		}
	}

	/**
	 * "default" is always the first entry even without a file, and a missing profiles folder gives
	 * just that entry.
	 */
	static List<String> listProfiles() {
		File files[];
		if (profilesDir.isDirectory()) {
			files = profilesDir.listFiles(new ProfileFileFilter());
		} else {
			files = new File[0];
		}
		List<String> profiles = new ArrayList<String>();
		profiles.add("default");
		for (File file : files) {
			profiles.add(profileNameFromFile(file));
		}
		return profiles;
	}
}
