/*
 * Form-encodes text as UTF-8, so "a b&c" becomes "a+b%26c".
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class UrlEncoder {
	private UrlEncoder() {
	}

	public static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}
}
