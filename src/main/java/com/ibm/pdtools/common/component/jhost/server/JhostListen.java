/*
 * Prints the local host address, then listens on port 6001 and hands each accepted socket to its
 * own JhostListenThread. An unknown local host is only printed, and the server still starts.
 * listening is never cleared, so the loop ends only when accept or socket creation throws.
 */
package com.ibm.pdtools.common.component.jhost.server;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;

public class JhostListen {
    public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";
    public static void main(String[] args) {
	boolean listening = true;
	int jhostServerPort = 6001;
	InetAddress ip;
	
	try {
	    ip = InetAddress.getLocalHost();
	    System.out.println(ip.getHostAddress());
	} catch (UnknownHostException e) {
	    e.printStackTrace();
	}
	
	try (ServerSocket jhostServerSocket = new ServerSocket(jhostServerPort)) {
	    while (listening)
		new JhostListenThread(jhostServerSocket.accept()).start();
	} catch (Exception e) {
	    System.out.println(e.toString());
	    e.printStackTrace();
	} 
    }
}
