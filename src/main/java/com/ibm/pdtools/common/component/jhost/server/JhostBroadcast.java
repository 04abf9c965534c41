package com.ibm.pdtools.common.component.jhost.server;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class JhostBroadcast {
  public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";
  /** System properties naming the host list file and the host that gets the read error instead. */
  public static final String LIST_PROPERTY = "jhost.broadcast.list";
  public static final String FALLBACK_PROPERTY = "jhost.broadcast.fallback";
  /**
   * Starts one thread per line of the broadcast file, each sending msg to that host on port 6001,
   * the port JhostListen accepts on.
   */
  public void sendMessage(String msg) {
    List<String> broadcastList;
    try {
      broadcastList = Files.readAllLines(Paths.get(System.getProperty(LIST_PROPERTY, "/u/sampleuser/otheruser/exp/broadcast")), Charset.defaultCharset());
      for (String broadcast : broadcastList) {
        new JhostBroadcastThread(broadcast, 6001, msg).start();
      }
    } catch (IOException e) {
      // If the list cannot be read, the read error and the message go to the fallback host
      // instead.
      new JhostBroadcastThread(System.getProperty(FALLBACK_PROPERTY, "203.0.113.10"), 6001, e.toString()+"\nMSG="+msg).start();
    }
  }

  public static void main(String[] args) {
    JhostBroadcast jhostClient = new JhostBroadcast();
    jhostClient.sendMessage("Hello");
  }
}
