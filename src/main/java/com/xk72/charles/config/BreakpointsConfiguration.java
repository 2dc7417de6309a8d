/*
 * Breakpoint locations as strings; the list starts empty, and the setter keeps the list it is
 * given.
 */
package com.xk72.charles.config;

import java.util.*;

public class BreakpointsConfiguration {
	private List<String> locations = new ArrayList<String>();

	public List<String> getLocations() { return locations; }
	public void setLocations(List<String> locations) { this.locations = locations; }
}
