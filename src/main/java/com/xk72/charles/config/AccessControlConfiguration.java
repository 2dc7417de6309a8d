package com.xk72.charles.config;

import java.util.*;

/**
 * Client addresses (a trailing * matches any rest) allowed besides localhost.
 */
public class AccessControlConfiguration {
	/**
	 * Starts empty. setAllowed keeps the caller's list itself, not a copy.
	 */
	private List<String> allowed = new ArrayList<String>();

	public List<String> getAllowed() { return allowed; }
	public void setAllowed(List<String> allowed) { this.allowed = allowed; }
}
