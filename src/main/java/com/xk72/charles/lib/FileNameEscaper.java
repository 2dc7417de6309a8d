package com.xk72.charles.lib;

/**
 * A reversible escape of the characters that file names may not hold, as %XX.
 */
public final class FileNameEscaper {
	private static final String UNSAFE = "%/\\:*?\"<>|";

	private FileNameEscaper() {
	}

	/**
	 * With escapeSpaces, spaces are escaped too.
	 */
	public static String escape(String name, boolean escapeSpaces) {
		StringBuilder sb = new StringBuilder();
		for (char ch : name.toCharArray()) {
			if (UNSAFE.indexOf(ch) != -1 || ch < 32 || (escapeSpaces && ch == ' ')) {
				// Two hex digits, so ':' becomes "%3A". '%' is itself escaped, so unescape can
				// tell escapes from text.
				sb.append('%').append(String.format("%02X", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	public static String unescape(String name) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char ch = name.charAt(i);
			// A '%' with fewer than two characters after it is kept as is.
			if (ch == '%' && i + 2 < name.length()) {
				sb.append((char) Integer.parseInt(name.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
}
