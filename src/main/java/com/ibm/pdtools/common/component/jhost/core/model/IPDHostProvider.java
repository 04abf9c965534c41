package com.ibm.pdtools.common.component.jhost.core.model;

/**
 * Factory for a new host whose name, hostname and port are already set.
 */
public interface IPDHostProvider {
	/**
	 * Allocate a new IPDHost with its name, host, etc plugged in
	 * @param name
	 * @param hostname
	 * @param port
	 * @return
	 */
	public IPDHost create(String name, String hostname, int port);	
}
