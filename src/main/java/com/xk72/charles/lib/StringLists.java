/*
 * Turns lists into joined text and splits text back into lists of words or integers for the
 * settings forms.
 */
package com.xk72.charles.lib;

import java.util.*;

public final class StringLists {
	private StringLists() {
	}

	/**
	 * One entry a line.
	 */
	public static String join(List list) {
		return join(list, "\n");
	}

	public static String join(List list, String separator) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (Object item : list) {
				// The separator goes only between items, so [a, b] gives "a\nb" and a null or
				// empty list gives "".
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(item);
			}
		}
		return sb.toString();
	}

	/**
	 * Splits on commas, whitespace and line breaks; null for blank text.
	 */
	public static List<String> split(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		// Trimming first avoids an empty first entry: " a, b\nc " gives [a, b, c].
		return new ArrayList<String>(Arrays.asList(text.trim().split("[,\\s]+")));
	}

	public static List<Integer> parseIntList(String text) throws NumberFormatException {
		List<Integer> result = new ArrayList<Integer>();
		List<String> entries = split(text);
		if (entries != null) {
			for (String entry : entries) {
				try {
					result.add(Integer.valueOf(entry));
				} catch (NumberFormatException e) {
					// Stops at the first bad entry and names it; blank text gives an empty list.
					throw new NumberFormatException("Not a number: " + entry);
				}
			}
		}
		return result;
	}
}
