/*
 * Sends one message string to one host and port on its own thread, so a caller can send to many
 * hosts without waiting on any of them. run opens a local-host-type connection, writes the message
 * with the fixed value 2015 and closes it. Any failure is printed, and only this thread ends.
 */
package com.ibm.pdtools.common.component.jhost.server;

import com.ibm.pdtools.common.component.jhost.comms.HostType;
import com.ibm.pdtools.common.component.jhost.comms.NonBlockingSocketIOJhost;
import com.ibm.pdtools.common.component.jhost.util.HowIsGoing;

public class JhostBroadcastThread extends Thread {
  public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";
  private String host=null;
  private int portNo=0;
  private String msgStr=null;
	
  public JhostBroadcastThread(String host,
				  int portNo,
				  String msgStr) {
    this.host = host;
    this.portNo = portNo;
    this.msgStr = msgStr;
  }
	
  public void run() {
    try (NonBlockingSocketIOJhost nonBlockingSocketIOJhost = new NonBlockingSocketIOJhost(host, portNo, HostType.LOCAL_HOST)) {
	
      nonBlockingSocketIOJhost.writeMessage(2015, msgStr, new HowIsGoing());
      nonBlockingSocketIOJhost.close();
				       
    } catch (Exception e) {
      System.out.println(e.toString());
      e.printStackTrace();
    }
  }
}
