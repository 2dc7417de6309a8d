package com.xk72.util;

import java.io.File;
import java.io.IOException;

public interface FileSaver {
	void save(File file) throws IOException;
}
