/*
 * Serves one accepted connection on its own thread. It reads a single response message and prints
 * its data bytes as text in the platform default charset. The try-with-resources closes the
 * connection wrapper after the read. Errors are printed and end only this thread, so other
 * connections keep being served.
 */
package com.ibm.pdtools.common.component.jhost.server;

import com.ibm.pdtools.common.component.jhost.comms.NonBlockingSocketIOJhost;
import com.ibm.pdtools.common.component.jhost.util.HowIsGoing;
import com.ibm.pdtools.common.component.jhost.util.Message;

import java.net.Socket;

public class JhostListenThread extends Thread {
  public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";
  private Socket jhostClientSocket;
	
  public JhostListenThread(Socket jhostClientSocket) {
    this.jhostClientSocket = jhostClientSocket;
  }
	
  public void run() {
    try (NonBlockingSocketIOJhost nonBlockingSocketIOJhost = new NonBlockingSocketIOJhost(jhostClientSocket)) {
      Message msg = nonBlockingSocketIOJhost.readResponseMessage(new HowIsGoing());
      System.out.println(new String(msg.getData()));

    } catch (Exception e) {
      System.out.println(e.toString());
      e.printStackTrace();
    }
  }
}
