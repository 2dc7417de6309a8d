package com.xk72.proxy.http;

import java.io.Serializable;
import java.util.*;

/**
 * HTTP header fields in their order; names are matched without regard to case.
 */
public class HttpFields implements Serializable, Iterable<String[]> {
	private static final long serialVersionUID = 1L;

	/**
	 * Repeated names are kept as separate entries in arrival order.
	 */
	private final List<String[]> fields = new ArrayList<String[]>();

	public void addField(String name, String value) {
		fields.add(new String[] { name, value });
	}

	/**
	 * The first value of the named field, or null.
	 */
	public String getField(String name) {
		for (String[] field : fields) {
			if (field[0].equalsIgnoreCase(name)) {
				return field[1];
			}
		}
		return null;
	}

	public void removeField(String name) {
		// Removes every entry of that name.
		fields.removeIf(field -> field[0].equalsIgnoreCase(name));
	}

	public int size() {
		return fields.size();
	}

	/**
	 * Each element is { name, value }.
	 */
	@Override
	public Iterator<String[]> iterator() {
		// A live iterator: remove() through it changes the fields.
		return fields.iterator();
	}
}
