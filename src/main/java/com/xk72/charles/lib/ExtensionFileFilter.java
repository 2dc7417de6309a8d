/*
 * Accepts folders, and files whose names end in a dot plus one of the added extensions, ignoring
 * case.
 */
package com.xk72.charles.lib;

import java.io.File;
import java.util.*;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter by extension, without regard to case; folders are accepted.
 */
public class ExtensionFileFilter extends FileFilter {
	private final List<String> extensions = new ArrayList<String>();
	private String description;

	public ExtensionFileFilter() {
	}

	public ExtensionFileFilter(String extension, String description) {
		addExtension(extension);
		setDescription(description);
	}

	public void addExtension(String extension) {
		// Stored lowercased, and names are lowercased in accept, so "PNG" matches "a.png".
		extensions.add(extension.toLowerCase(Locale.ROOT));
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName().toLowerCase(Locale.ROOT);
		for (String extension : extensions) {
			// The dot is required, so "gz" matches "a.tar.gz" but not "agz".
			if (name.endsWith("." + extension)) {
				return true;
			}
		}
		return false;
	}
}
