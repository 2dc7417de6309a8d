package com.xk72.charles.config;

/**
 * Bandwidth in kilobits a second, latency in milliseconds.
 */
public class ThrottleConfiguration {
	private int bandwidth = 512;
	private int latency = 100;

	public int getBandwidth() { return bandwidth; }
	public void setBandwidth(int bandwidth) { this.bandwidth = bandwidth; }
	public int getLatency() { return latency; }
	public void setLatency(int latency) { this.latency = latency; }
}
