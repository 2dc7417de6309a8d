/*
 * Callback that writes its content to the given file, or throws IOException.
 */
package com.xk72.util;

import java.io.*;

public interface FileSaver {
	void save(File file) throws IOException;
}
