/*
 * Keeps maxTransactions, default 2000; the setter does no range check.
 */
package com.xk72.charles.config;

public class RecordingConfiguration {
	private int maxTransactions = 2000;

	public int getMaxTransactions() { return maxTransactions; }
	public void setMaxTransactions(int maxTransactions) { this.maxTransactions = maxTransactions; }
}
