package com.xk72.charles.config;

import java.util.ArrayList;
import java.util.List;

public class FocusConfiguration {
	private List<String> hosts = new ArrayList<String>();

	public List<String> getHosts() { return hosts; }
	public void setHosts(List<String> hosts) { this.hosts = hosts; }
}
