/*
 * Records, by key, which warnings the user has seen.
 */
package com.xk72.charles.config;

import java.util.*;

public class UserInterfaceConfiguration {
	private Map<String, Boolean> warned = new HashMap<String, Boolean>();

	public void changeWarned(String key, boolean value) {
		warned.put(key, value);
	}

	/**
	 * False for an unknown key as well as for a stored false, since Boolean.TRUE.equals(null) is
	 * false.
	 */
	public boolean isWarned(String key) {
		return Boolean.TRUE.equals(warned.get(key));
	}

	public Map<String, Boolean> getWarned() { return warned; }
	public void setWarned(Map<String, Boolean> warned) { this.warned = warned; }
}
