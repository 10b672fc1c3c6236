/*
 * Receives notice of three connection states: lost, established, and a check still running.
 */
package com.lanrodex.common.connectivity;

public interface NetworkMonitorListener
{
	public void connectionLost();
	public void connectionEstablished();
	public void connectionCheckInProgress();
}
