/*
 * Throttle bandwidth and latency with their defaults; plain fields with no events and no range
 * checks.
 */
package com.xk72.charles.config;

public class ThrottleConfiguration {
	private int bandwidth = 512; // kbps
	private int latency = 100; // ms

	public int getBandwidth() { return bandwidth; }
	public void setBandwidth(int bandwidth) { this.bandwidth = bandwidth; }
	public int getLatency() { return latency; }
	public void setLatency(int latency) { this.latency = latency; }
}
