/*
 * SSL settings: off by default, with an empty list of locations; the setter stores the list it is
 * given.
 */
package com.xk72.charles.config;

import java.util.*;

public class SSLConfiguration {
	private boolean enabled;
	private List<String> locations = new ArrayList<>();

	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public List<String> getLocations() { return locations; }
	public void setLocations(List<String> locations) { this.locations = locations; }
}
