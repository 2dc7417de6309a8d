/*
 * Moves whole configuration sections by property name between a live configuration and an export,
 * and reads or writes exports through XMLSerialization. The names in SECTIONS double as bean
 * property names of CharlesConfiguration, and introspection turns them into getter and setter
 * calls.
 */
package com.xk72.charles.config;

import com.xk72.util.XMLSerialization;

import java.beans.PropertyDescriptor;
import java.io.*;
import java.util.*;

/**
 * Copies configuration sections to and from a CharlesExport, and reads and writes exports as XML.
 */
public class ConfigurationImportExport {
	private static final ConfigurationImportExport instance = new ConfigurationImportExport();

	private static final String[] SECTIONS = { "proxyConfiguration", "startupConfiguration", "userInterfaceConfiguration", "focusConfiguration",
			"externalProxyConfiguration", "gistIntegrationConfiguration", "recordingConfiguration", "throttleConfiguration",
			"accessControlConfiguration", "remoteControlConfiguration", "breakpointsConfiguration", "sslConfiguration" };

	/**
	 * Has no members; read rejects a file unless it deserializes to this type.
	 */
	public static class CharlesExport extends CharlesConfiguration {
	}

	public static ConfigurationImportExport getInstance() {
		return instance;
	}

	public String[] getProfileSections() {
		// Returns a copy, so callers can't change the shared array.
		return SECTIONS.clone();
	}

	public static void copyToExport(CharlesConfiguration configuration, CharlesExport export, List<String> sections) {
		copy(configuration, export, sections);
	}

	public static void copyFromExport(CharlesExport export, CharlesConfiguration configuration, List<String> sections) {
		copy(export, configuration, sections);
	}

	/**
	 * Passes the section object itself, so both configurations then share it, and each setter on
	 * the target fires its change event. For "proxyConfiguration" this calls getProxyConfiguration
	 * on from and setProxyConfiguration on to. An unknown name stops the loop with
	 * IllegalArgumentException, after any earlier sections have already been copied.
	 */
	private static void copy(CharlesConfiguration from, CharlesConfiguration to, List<String> sections) {
		try {
			for (String section : sections) {
				PropertyDescriptor property = new PropertyDescriptor(section, CharlesConfiguration.class);
				property.getWriteMethod().invoke(to, property.getReadMethod().invoke(from));
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public List<String> getSections(CharlesExport export) {
		List<String> sections = new ArrayList<String>();
		try {
			for (String section : SECTIONS) {
				// Sections that are null in the export are left out, and the result follows the
				// order of SECTIONS.
				if (new PropertyDescriptor(section, CharlesConfiguration.class).getReadMethod().invoke(export) != null) {
					sections.add(section);
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return sections;
	}

	public CharlesExport read(File file) throws FileNotFoundException {
		try {
			return (CharlesExport) XMLSerialization.read(file);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("Unreadable profile " + file, e);
		}
	}

	public static void write(CharlesExport export, File file) {
		try {
			XMLSerialization.write(file, export);
		} catch (Exception e) {
			throw new IllegalStateException("Failed to write " + file, e);
		}
	}
}
