/*
 * Focused host names, an empty list by default; the setter stores the list it is given.
 */
package com.xk72.charles.config;

import java.util.*;

public class FocusConfiguration {
	private List<String> hosts = new ArrayList<String>();

	public List<String> getHosts() { return hosts; }
	public void setHosts(List<String> hosts) { this.hosts = hosts; }
}
