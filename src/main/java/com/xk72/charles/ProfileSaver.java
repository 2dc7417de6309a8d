/*
 * Writes a configuration to a file as a profile, keeping only the sections that
 * ConfigurationManager.buildExport retains.
 */
package com.xk72.charles;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.ConfigurationImportExport;
import com.xk72.charles.config.ConfigurationImportExport.CharlesExport;
import com.xk72.util.FileSaver;

import java.io.File;

final class ProfileSaver implements FileSaver {
	private CharlesConfiguration configuration;

	ProfileSaver(CharlesConfiguration configuration) {
		this.configuration = configuration;
	}

	@Override
	public final void save(File file) {
		// The export is built at save time, so it reflects the configuration as it is then.
		CharlesExport export = ConfigurationManager.buildExport(configuration);
		ConfigurationImportExport.write(export, file);
	}
}
